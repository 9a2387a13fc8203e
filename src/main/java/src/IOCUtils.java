package src;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * General utilities for Intel(R) OpenCL SDK and Offline Compiler
 */
public class IOCUtils {
    /**
     * Checks if the current OS is Windows
     * 
     * @return boolean value true if the current OS is Windows and false otherwise
     */
    public static boolean isWindows() {
        // Case-insensitive match on the JVM's os.name property, so any name containing "windows"
        // counts.
        return System.getProperty("os.name").toLowerCase().contains("windows");
    }
    
    /**
     * Loads file content into byte buffer
     * 
     * @param input file to read
     * @param owner parent GUI window to report errors
     * 
     * @return byte buffer containing file content
     */
    public static byte [] readFile(File input, JFrame owner) {
        // Sized from the length at call time; a missing file has length 0, so it yields an empty
        // array.
        byte [] buffer = new byte[(int)input.length()];
        BufferedInputStream inputFile = null;
      
        try {
            if (input.exists()) {
                inputFile = new BufferedInputStream(new FileInputStream(input.getPath()));
                // Reads until the buffer is full or the file ends, since one read call may stop
                // short.
                inputFile.readNBytes(buffer, 0, buffer.length);
            }
        }
        catch (FileNotFoundException e) {
            launchInternalErrorDialog(owner);
        }
        catch (IOException e) {
            launchInternalErrorDialog(owner);
        }
        finally {
            try {
                if (inputFile != null) inputFile.close();
            }
            catch (IOException e) {
                launchInternalErrorDialog(owner);
            }
        }
        // The buffer is returned on every path; errors reach the user only as a dialog, never as
        // an exception.
        return buffer;
    }
    
    /**
     * Writes content of byte array to file
     * 
     * @param output file to write
     * @param buffer byte buffer to save to file
     * @param owner parent GUI window to report errors
     */
    public static void writeFile(File output, byte [] buffer, JFrame owner) {
        BufferedOutputStream outputFile = null;
        // Set only after the stream constructor succeeds, so the finally block never flushes or
        // closes a null stream.
        boolean fileIsOpen = false;
      
        try {
            outputFile = new BufferedOutputStream(new FileOutputStream(output.getPath()));
            fileIsOpen = true;
            outputFile.write(buffer);
        }
        catch (FileNotFoundException e) {
            launchInternalErrorDialog(owner);
        }
        catch (IOException e) {
            launchInternalErrorDialog(owner);
        }
        finally {
            try {
                if (fileIsOpen) {
                    // Runs even after a failed write, so anything still buffered is pushed out
                    // before closing; the file is closed even when that fails.
                    try {
                        outputFile.flush();
                    }
                    finally {
                        outputFile.close();
                    }
                }
            }
            catch (IOException e) {
                launchInternalErrorDialog(owner);
            }
        }
    }

    /**
     * Checks that input file has an extension
     * 
     * @param file to inspect
     * 
     * @return boolean true if input file has an extension and false otherwise
     */
    public static boolean hasExtension(File file) {
        String fileName = file.getName();
        // The dot is escaped because split takes a regular expression; "kernel.cl" gives
        // {"kernel", "cl"}.
        String tokens[] = fileName.split("\\.");
        return tokens.length > 1;
    }
    
    /**
     * Shows message dialog with internal error warning and "OK" button.
     * 
     * @param owner parent GUI window to report errors
     */
    public static void launchInternalErrorDialog(JFrame owner){
        // Padding the only label widens the single OK button.
        Object[] possibleValues = {"        OK       "};
        JOptionPane.showOptionDialog(owner, "An internal error has occurred", "Intel(R) OpenCL SDK Offline Compiler", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, possibleValues, possibleValues[0]);  
    }
}
