/*
 * Static message hub between background work and the GUI. GUI classes register listeners through
 * the add methods, and working code reports through the fire methods, setActionStr, the
 * setActionProgress pair, log or error. All state is static and shared: the current action text
 * and progress, the two log writers, and one listener list per event kind. Each fire method calls
 * its listeners in registration order on the caller's thread, so listener code runs in whatever
 * thread reported the event. Nothing is written to disk until startLogging has opened the files,
 * but error still reaches the error listeners before that.
 */
package org.ixronia;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.ixronia.event.DBLoadedEvent;
import org.ixronia.listener.AcceptInputListener;
import org.ixronia.listener.DBListListener;
import org.ixronia.listener.DBLoadedListener;
import org.ixronia.listener.DataRecordListener;
import org.ixronia.listener.DataRecordSavedListerner;
import org.ixronia.listener.DictListListener;
import org.ixronia.listener.DictLoadedListener;
import org.ixronia.listener.EncodedCountListener;
import org.ixronia.listener.ErrorListener;
import org.ixronia.listener.FileLoadedListener;
import org.ixronia.listener.MessageListener;
import org.ixronia.listener.ProgressListener;
import org.ixronia.listener.SearchListener;

/**
 * Dient dem Austausch von Nachrichten der GUI-Klassen mit
 * anderen Klassen. Das Senden von Nachrichten dient zur
 * Weitergabe des aktuellen Status der Hintergrundarbeiten,
 * sowie zur Ausgabe von Fehler und Debug Meldungen.
 * Nachrichten können an mehrere registrierte GUI-Klassen versendet werden.
 */
public class Message {
    /**
     * Current action text. fireActionString sends this stored value, so it has to be set before
     * that method is called.
     */
    private static String actionStr; 
    private static int actionProgress;
    /**
     * Last percentage sent to progress listeners. The value -1 means none has been sent yet, so
     * the first computed value, even 0, differs from it and triggers an event.
     */
    private static int progressPercent = -1;
    private static int actionProgressMax;
    /**
     * Null until startLogging succeeds; log and error check for null and skip file output.
     */
    private static PrintWriter psLog;
    private static PrintWriter psErrors;
    
    /**
     * Only static members; no instances are made.
     */
    private Message(){}
    
    public static void setActionStr(String str)
    {
        actionStr=str;
        fireActionString();
    }

    /**
     * Resets progress to its start values, tells progress listeners to reset, and re-enables
     * input, undoing the lock set by setActionProgress.
     */
    public static void clearAction()
    {
        actionStr="";
        actionProgress=0;
        actionProgressMax=0;
        progressPercent = -1;
        fireDisableProgress();
        fireAcceptInput(true);
    }
    
    /**
     * Call setActionProgressMax first, because while the maximum is 0 no percentage is computed
     * and no events fire. Integer division truncates, and listeners are told only when the whole
     * percentage changes. With a maximum of 200, progress 3 gives 300/200 = 1; progress 4 gives 2
     * and fires; progress 5 gives 2 again and stays silent. Each event also disables input, which
     * stays locked until clearAction.
     */
    public static void setActionProgress(int progress)
    {
        actionProgress=progress;
        if ((actionProgressMax!=0)&&(progressPercent!=100*actionProgress/actionProgressMax))
        {
            progressPercent=100*actionProgress/actionProgressMax;
            fireProgressChanged();
            fireAcceptInput(false);
        }
    }

    /**
     * Stores the maximum only; no event fires until the next setActionProgress.
     */
    public static void setActionProgressMax(int progressMax)
    {
        actionProgressMax=progressMax;
    }
    
    public static void debug(String msg)
    {
    }
    
    /**
     * PrintWriter(String) creates or truncates both files in the working directory. If one cannot
     * be opened, the failure is reported through error to the error listeners.
     */
    public static void startLogging()
    {
    	try {
			psLog=new PrintWriter("mct.log");
			psErrors=new PrintWriter("error.log");
	    	log("MedDRA Coding Tool " + MCT.VERSION + " started");
		} catch (FileNotFoundException e) {
			error(e, "Error","A log file could not be created.");
		}
    }

    /**
     * Each line gets the current time in SimpleDateFormat's default locale pattern as a prefix.
     * The line is flushed at once, so the file is complete up to the last call even if the program
     * ends abruptly.
     */
    public static void log(String msg)
    {
    	if (psLog!=null)
    	{
    		Calendar cal=Calendar.getInstance();
    		DateFormat formatter=new SimpleDateFormat();
    		String datetime=formatter.format(cal.getTime());
    		psLog.println(datetime+": "+msg);
    		psLog.flush();
    	}
    }

    /**
     * Listeners get the given title and text first. The file receives only the exception's own
     * message with a timestamp, not the title, the text or a stack trace.
     */
    public static void error(Exception e, String title, String msg)
    {
    	fireError(title , msg);
    	if (psErrors!=null)
    	{
    		Calendar cal=Calendar.getInstance();
    		DateFormat formatter=new SimpleDateFormat();
    		String datetime=formatter.format(cal.getTime());
    		psErrors.println(datetime+": "+e.getMessage());
    		psErrors.flush();
    	}
    }

    /**
     * Shorthand that reports an exception with a generic title and a text pointing to error.log.
     */
    public static void error(Exception e)
    {
    	error(e, "Error","An unexpected error occured. See error.log for details.");
    }
    
    //Listener for sending messages to GUI classes
    private static ArrayList<AcceptInputListener> acceptInputListener=new ArrayList<AcceptInputListener>();
    /**
     * Listener lists are plain ArrayLists. Adding the same listener twice makes it receive every
     * event twice, and this class has no method that removes listeners.
     */
    public static void addAcceptInputListener(AcceptInputListener acceptInputListener)
    {
    	Message.acceptInputListener.add(acceptInputListener);
    }
    /**
     * setActionProgress calls this with false and clearAction with true, to lock and unlock user
     * input during background work.
     */
    public static void fireAcceptInput(boolean accept)
    {
        for (AcceptInputListener acceptInputListener:Message.acceptInputListener) acceptInputListener.acceptInput(accept);
    }
    
    private static ArrayList<DBListListener> dbListListener=new ArrayList<DBListListener>();
    public static void addDBListListener(DBListListener dbListListener)
    {
    	Message.dbListListener.add(dbListListener);
    }
    public static void fireDBList(String[][] dbList)
    {
        for (DBListListener dbListListener:Message.dbListListener) dbListListener.dbList(dbList);
    }

    private static ArrayList<DBLoadedListener> dbLoadedListener=new ArrayList<DBLoadedListener>();
    public static void addDBLoadedListener(DBLoadedListener dbLoadedListener)
    {
    	Message.dbLoadedListener.add(dbLoadedListener);
    }
    public static void fireDBLoaded(DBLoadedEvent dbLoadedEvent)
    {
        for (DBLoadedListener dbLoadedListener:Message.dbLoadedListener) dbLoadedListener.dbLoaded(dbLoadedEvent);
    }

    private static ArrayList<DictListListener> dictListListener=new ArrayList<DictListListener>();
    public static void addDictListListener(DictListListener dictListListener)
    {
    	Message.dictListListener.add(dictListListener);
    }
    public static void fireDictList(String defaultDict,String[] dictList)
    {
        for (DictListListener dictListListener:Message.dictListListener) dictListListener.dictList(defaultDict,dictList);
    }

    private static ArrayList<DictLoadedListener> dictLoadedListener=new ArrayList<DictLoadedListener>();
    public static void addDictLoadedListener(DictLoadedListener dictLoadedListener)
    {
    	Message.dictLoadedListener.add(dictLoadedListener);
    }
    public static void fireDictLoaded(String dictName,int entryCount)
    {
        for (DictLoadedListener dictLoadedListener:Message.dictLoadedListener) dictLoadedListener.dictLoaded(dictName,entryCount);
    }   
    
    private static ArrayList<MessageListener> messageListener=new ArrayList<MessageListener>();
    public static void addMessgeListener(MessageListener messageListener)
    {
    	Message.messageListener.add(messageListener);
    }
    public static void fireMessage(String title, String msg, int type)
    {
        for (MessageListener messageListener:Message.messageListener) messageListener.message(title,msg,type);
    }

    private static ArrayList<SearchListener> searchedListener=new ArrayList<SearchListener>();
    public static void addSearchedListener(SearchListener searchedListener)
    {
    	Message.searchedListener.add(searchedListener);
    }
    /**
     * lltFound, ptFound and newSearch go to the same listener list, so each search listener
     * receives all three kinds of call.
     */
    public static void fireLltFound(String lltName,int lltCode)
    {
        for (SearchListener searchedListener:Message.searchedListener) searchedListener.lltFound(lltName, lltCode);
    }
    public static void firePtFound(String ptName,int ptCode)
    {
        for (SearchListener searchedListener:Message.searchedListener) searchedListener.ptFound(ptName, ptCode);
    }
    public static void fireNewSearch()
    {
        for (SearchListener searchedListener:Message.searchedListener) searchedListener.newSearch();
    }


    private static ArrayList<FileLoadedListener> fileLoadedListerner=new ArrayList<FileLoadedListener>();
    public static void addFileLoadedListener(FileLoadedListener fileLoadedListener)
    {
    	fileLoadedListerner.add(fileLoadedListener);
    }
    public static void fireFileLoaded(String fileName,boolean fileLoaded)
    {
        for (FileLoadedListener fileLoadedListerner:Message.fileLoadedListerner) fileLoadedListerner.fileLoaded(fileName,fileLoaded);
    }
    
	//Listener for the count of encoded records
	private static ArrayList<EncodedCountListener> encodeCountListener=new ArrayList<EncodedCountListener>();
	
	public static void addEncodedCountListener(EncodedCountListener encodedCountListener)
	{
		Message.encodeCountListener.add(encodedCountListener);
	}

	/**
	 * Passes both counts unchanged; any ratio or text is built by the listener.
	 */
	public static void fireEncodedCount(int encodedCount,int count)
	{
		for (EncodedCountListener encodeCountListener:Message.encodeCountListener) encodeCountListener.encodedCount(encodedCount,count);
	}
    
    //Listener, um einen Meddra-Fall anzuzeigen
    private static ArrayList<DataRecordListener> dataRecordListener=new ArrayList<DataRecordListener>();
    public static void addDataRecordListener(DataRecordListener dataRecordListener)
    {
    	Message.dataRecordListener.add(dataRecordListener);
    }

    /**
     * Benachrichtigt die registrierten Listener, den angegebenen Meddra-Fall anzuzeigen.
     * 
     * @param investTxt		Beschreibungstext
     * @param isEncoded		enthält der Fall bereits gültige Codes
     * @param skipEncoded	Flag für das Überspringen kodierter Fälle
     * @param recordInfo	Zusatzinfo
     * @param code			Eingegebener Code
     * @param pos			Position in der Liste
     * @param isInDict		ist der Fall in einem Wörterbuch enthalten
     */
    public static void fireShowDataRecord(String investTxt,boolean isEncoded,boolean skipEncoded, String recordInfo, int[] code, int pos, boolean isInDict)
    {
        // Arguments are handed to each listener as given, so every listener sees the same code
        // array instance.
        for (DataRecordListener dataRecordListener:Message.dataRecordListener) dataRecordListener.showDataRecord(investTxt,isEncoded,skipEncoded,recordInfo,code,pos,isInDict);
    }

    private static ArrayList<ErrorListener> errorListener=new ArrayList<ErrorListener>();
    public static void addErrorListener(ErrorListener errorListener)
    {
    	Message.errorListener.add(errorListener);
    }
    /**
     * Only notifies listeners; error calls this before writing to the file.
     */
    public static void fireError(String title, String msg)
    {
    	for (ErrorListener errorListener:Message.errorListener) errorListener.errorOccured(title, msg);
    }

    private static ArrayList<DataRecordSavedListerner> dataRecordSavedListener=new ArrayList<DataRecordSavedListerner>();
    public static void addDataRecordSavedListener(DataRecordSavedListerner dataRecordSavedListerner)
    {
    	Message.dataRecordSavedListener.add(dataRecordSavedListerner);
    }

    public static void fireUpdateDataRecord(DataRecord r)
    {
        for (DataRecordSavedListerner dataRecordSavedListener:Message.dataRecordSavedListener)
        	dataRecordSavedListener.updateDataRecord(r);
    }
    
    private static ArrayList<ProgressListener> progressListener=new ArrayList<ProgressListener>();
    public static void addProgressListener(ProgressListener progressListener){
    	Message.progressListener.add(progressListener);
    }
    
    /**
     * Sends the stored actionStr rather than a parameter, which is why setActionStr is the usual
     * entry point.
     */
    public static void fireActionString(){
        for (ProgressListener progressListener:Message.progressListener) progressListener.actionStringChanged(actionStr);
    }
    
    /**
     * Sends the stored percentage, which is -1 if this is called directly before any progress has
     * been computed.
     */
    public static void fireProgressChanged(){
        for (ProgressListener progressListener:Message.progressListener) progressListener.progressChanged(progressPercent);
    }
    
    /**
     * Called by clearAction; listeners get no value, only the reset.
     */
    public static void fireDisableProgress(){
        for (ProgressListener progressListener:Message.progressListener) progressListener.progressReset();
    }    
    
}
