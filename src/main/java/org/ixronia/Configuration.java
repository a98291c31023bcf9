/*
 * Holds one lazily built instance with two XML property sets: application settings from config.xml
 * and localized strings chosen by its language setting. On first use the bundled config.xml is
 * copied to the working directory if none exists there, each set is read from a file with the
 * classpath resource as fallback, a missing language falls back to english, and the process exits
 * with status 1 if settings or strings cannot be loaded. getLocalization then formats strings by
 * key.
 */
package org.ixronia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.IllegalFormatException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

/**
 * Provides access to configuration settings 
 * and application localization settings.
 */
public class Configuration {
    private static final String configFileName = "config.xml";
    private static Configuration instance;
    private Properties configuration;
    private Properties localization;

    /**
     * Load application settings
     */
    private Configuration() {
        // copy config file from jar if none available
        File configFile = new File(configFileName);
        if (!configFile.exists()) {
            // Copies the bundled resource byte for byte; a write failure is only logged, and
            // loading goes on with the resource fallback.
            try (InputStream stream = getClass().getResourceAsStream("/" + configFileName);
                    FileOutputStream fos = new FileOutputStream(configFileName)) {
                fos.write(stream.readAllBytes());
            } catch (IOException e) {
                Message.log("Cannot write " + configFileName);
                Message.debug(e.getMessage());
            }
        }
        // get application settings
        configuration = loadProperties(configFileName, "/" + configFileName);
        if (configuration == null) {
            System.exit(1);
        }
        // get localized strings
        String localizationPath = "lang/" + configuration.getProperty("language") + ".xml";
        localization = loadProperties(localizationPath, "/" + localizationPath);
        if (localization == null) {
            Message.log("Localization for " + configuration.getProperty("language") + " not found.");
            // English is the last resort; if it fails too, the process exits below.
            localization = loadProperties("lang/english.xml", "/lang/english.xml");
        }
        if (localization == null) {
            System.exit(1);
        }
    }

    /**
     * Returns null only when neither the file nor the resource can be opened; a file that is not
     * valid XML properties is replaced by the resource, and other read errors yield whatever
     * properties were loaded so far.
     */
    private Properties loadProperties(String file, String fallbackResource) {
        InputStream stream;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Message.debug(e.getMessage());
            stream = getClass().getResourceAsStream(fallbackResource);
        }
        if (stream == null) {
            return null;
        }
        Properties p = new Properties();
        try {
            p.loadFromXML(stream);
        } catch (InvalidPropertiesFormatException e) {
            stream = getClass().getResourceAsStream(fallbackResource);
            try {
                p.loadFromXML(stream);
            } catch (IOException e1) {
                Message.debug(e1.getMessage());
            }
        } catch (IOException e) {
            Message.debug(e.getMessage());
        }
        return p;
    }

    /**
     * Access to global instance of configuration
     * @return instance of Configuration
     */
    public static Configuration getInstance() {
        // Created on first call; later calls share the same instance and its loaded properties.
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    /**
     * Get localized parametrized string
     * @param key name of localized string
     * @param args parameters (if required)
     * @return localized string
     */
    public String getLocalization(String key, Object... args) {
        String locStr = localization.getProperty(key);
        if (locStr != null) {
            try {
                // A string with %s and one argument gets it inserted; a missing key or an unusable
                // format, such as %d with a text argument or too few arguments, is logged and
                // gives [key].
                return String.format(locStr, args);
            } catch (IllegalFormatException ife) {
                Message.log("Invalid localization string for \"" + key + "\" (" + args.length + " parameters expected).");
            }
        } else {
            Message.log("Missing localization string for \"" + key + "\".");
        }
        return "[" + key + "]";
    }
}
