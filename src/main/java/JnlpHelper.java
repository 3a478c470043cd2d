/*
 * Lets the program read and write .rbx files through the JNLP file services. open shows a file
 * dialog filtered to "rbx" and returns a buffered stream with the chosen name, or null when
 * nothing is picked. save hands a caller's stream to the save dialog with a default name. Both
 * throw UnavailableServiceException when the service cannot be found.
 */
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.FileSaveService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

public class JnlpHelper {
    static public class OpenResult {
        public File filename;
        public InputStream stream;
    }

    static OpenResult open() throws IOException, UnavailableServiceException
    {
	    FileOpenService fos = (FileOpenService)
            ServiceManager.lookup("javax.jnlp.FileOpenService");
	    FileContents fc = fos.openFileDialog(null, new String[] {"rbx"} );
	    // A null FileContents means the dialog produced no file, so callers must handle a null
	    // result.
	    if (fc != null) {
            OpenResult result = new OpenResult();
            result.stream = new BufferedInputStream(fc.getInputStream(), 2048);
            // Only the bare name is available from FileContents, so the File carries no directory.
            result.filename = new File(fc.getName());
            return result;
        }
        return null;
    }
    
    static void save(InputStream stream) throws IOException, UnavailableServiceException {
        FileSaveService fss = (FileSaveService)
            ServiceManager.lookup("javax.jnlp.FileSaveService");
        fss.saveFileDialog(
            null,  
            new String[] {"rbx"},
            stream, 
            "Untitled.rbx");
    }
}
