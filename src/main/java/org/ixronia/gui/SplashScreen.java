/*
 * Shows a borderless, always-on-top window centred on the screen that paints a bundled image until
 * close() disposes it. The constructor loads the image, sizes the canvas to it and opens the
 * shell. A dispose listener then frees the image.
 */
package org.ixronia.gui;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ixronia.Message;

public class SplashScreen {
	Shell splashScreen;
	private final Canvas canvas;
	
	public SplashScreen() {
		Display display = Display.getDefault();
		
		// Loaded from the classpath root. The stream is closed as soon as the Image has read it,
		// and a failed close is only logged.
		InputStream stream = getClass().getResourceAsStream("/images/splash.png");
		final Image image = new Image(display, stream);
		try {
			stream.close();
		} catch (IOException e) {
			Message.debug(e.getMessage());
		}
		
		//Ziel-Shell
		splashScreen = new Shell(display, SWT.ON_TOP);
		// For example, a 1920-pixel-wide display and a 600-pixel-wide image give x = (1920 − 600)
		// / 2 = 660.
		splashScreen.setLocation(
				(display.getBounds().width - image.getBounds().width) / 2,
				(display.getBounds().height - image.getBounds().height) / 2);
		
		//Zeichenfläche
		canvas = new Canvas(splashScreen, SWT.NONE);
		canvas.setBounds(0, 0, image.getBounds().width, image.getBounds().height);
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(image, 0, 0);
			}
		});
		
		splashScreen.pack();
		splashScreen.open();
		
		// the image is still needed for repaints while the splash is shown
		splashScreen.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
	}
	
	/**
	 * Disposing the shell fires the listener that disposes the image.
	 */
	public void close() {
		splashScreen.dispose();
	}
}
