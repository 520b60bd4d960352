package nl.quarara.util.generator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * This is a useful class that handles the output of generated files
 */

public class SourceWriter {
  private static String commentStar1 = "// ********************************************************************";
  private static String commentStar2 = "// ***                                                              ***";

  private String fileName = null;
  private String backupName = null;
  private FileWriter outputFile = null;
  private File tempFile = null;
  private boolean singleBackup = true;

  private String lastTag = null;
  
  /**
   * Maps the identifier after a GEN_BEGIN tag to the user-written text that preceded that tag in
   * the previous version of the file. Filled by makeBackup, read by insertUserEditPoint.
   */
  private Hashtable userCode = new Hashtable();

  /**
   * Opens the output file, backing up an existing file and capturing its user code
  */

  public void createOutputFile(
    String outputRoot, String pathOrPackageName,
    String argFileName, String fileExtension)
    throws java.io.IOException
  {
    // Default tag, so an endSourceProtection before any startSourceProtection still writes a
    // closing tag. It matches the identifier used by the no-argument startSourceProtection.
    lastTag = new Integer(Integer.MIN_VALUE).toString();
    userCode.clear();

    // Convert the package names delimiters
    String pathName = new StringBuffer(String.valueOf(outputRoot))
      .append(File.separator)
      .append(pathOrPackageName.replace('.', File.separatorChar))
      .toString();

    // Compose a qualified filename from the path plus the filename
    String qualifiedFileName = new StringBuffer(String.valueOf(pathName))
      .append(File.separator).append(argFileName).toString();

    // Append the extension to the file en store the fully qualified name
    fileName = new StringBuffer(String.valueOf(qualifiedFileName))
      .append(".").append(fileExtension).toString();

    // Should we look for existing source to be preserved?
    File file = new File(fileName);
    // The old file must be read before the FileWriter below opens it, because opening truncates it
    // and the user code would be lost. Directories are only created when the file is missing,
    // since an existing file implies they exist.
    if(file.exists()) {
      makeBackup(qualifiedFileName, file);
    } else {
      // Create the neccessary directories
      if(!(new File(pathName)).exists()) {
        (new File(pathName)).mkdirs();
      }
    }

    // Open a FileWriter to the output file
    outputFile = new java.io.FileWriter(fileName);

    // The header text changes on every run and is written before any protected block.
    writeLine(new StringBuffer("// This source was created on ")
      .append(Calendar.getInstance().getTime().toString()).toString());
  }

  
  /**
   * Writes user edit breakpoint code into output
  */

  public void insertUserEditPoint(String identifier, String userEditDescription) throws java.io.IOException {
    // End the previous section of generated code
    endSourceProtection();

    // Search the user-edted hashtable for the given identifier
    String uc = (String)userCode.get(identifier.trim());
    // Unknown identifier: write the description as a comment followed by a blank line, since
    // writeLine adds a second newline.
    if(uc == null) {
      writeLine(new StringBuffer("//  ").append(userEditDescription).append("\n").toString());
    } else {
      // Preserved user text is written back verbatim between the end tag and the new begin tag,
      // which is where makeBackup looks for it on the next run.
      writeLine(uc);
    }

    // Insert a new source protection break-point for the user to add his code
    startSourceProtection(identifier);
  }

  
  /**
   * Writes user edit breakpoint code into output
  */
  public void insertUserEditPoint(int identifier, String userEditDescription) throws java.io.IOException {
    insertUserEditPoint(Integer.toString(identifier), userEditDescription);
  }

  
  /**
   * Fetches the fully qualified filename where the SourceWriter is generating
   * to
   * @return A full qualified name, fi: /tmp/yourFile.java
  */

  public String getFullyQualifiedFileName() {
     return fileName;
  }

  
  /**
   * Method that writes the given String into the opened file/stream
   * A linefeed is added after the text
  */
  public void writeLine(String value) throws java.io.IOException {
    // Requires createOutputFile to have run first. A null value is written as the text "null".
    outputFile.write(new StringBuffer(String.valueOf(value)).append("\n").toString());
  }

  
  /**
   * Closed the opened file within the file writer
  */
  public void closeOutputFile(boolean keepBackup) throws java.io.IOException {
    outputFile.close();
    
    if(!keepBackup && tempFile != null) {
      tempFile.deleteOnExit();
    }
  }


  /**
   * Write a large starred comment section header
   * The variable commentStar2 is used to create the outputline
  */
  public void writeSectionHeader(String sectionName) throws java.io.IOException {
    writeLine(commentStar1);
    StringBuffer sb = new StringBuffer(commentStar2);

    // Centres the name between the star borders. For a template of length L and a name of length
    // n, start = (L - 6 - n) / 2, and the name overwrites from start + 5. A name longer than the
    // blank area overwrites the closing stars, and a much longer one makes the offset negative, so
    // replace throws.
    int start = (commentStar2.length() - 6 - sectionName.length()) / 2;
    sb.replace(start + 5, start + 5 + sectionName.length(), sectionName);
    
    writeLine(sb.toString());
    writeLine(new StringBuffer(String.valueOf(commentStar1)).append("\n").toString());
  }

  
  /**
   * Starts a new block of code that may not be edited by the user
  */
  public void startSourceProtection() throws java.io.IOException {
    startSourceProtection((new Integer(Integer.MIN_VALUE)).toString());
  }

  
  /**
   * Starts a new block of code that may not be edited by the user
  */
  private void startSourceProtection(String ident) throws java.io.IOException {
    writeLine(new StringBuffer(String.valueOf(CodeGenerationTags.GEN_BEGIN)).append(ident).toString());
    lastTag = ident;
  }

  
  /**
   * Ends a block of code that may not be edited by the user
  */
  public void endSourceProtection() throws java.io.IOException {
    // Uses the tag of the last started block, so begin and end tags carry the same identifier in
    // the output.
    writeLine(new StringBuffer(String.valueOf(CodeGenerationTags.GEN_END)).append(lastTag).toString());
  }


  /**
   * Backup each edit operation into a unique backup file
   * @param single When is set, only a single backup file per used filename
   *        is generated. Useful for automatic build processes in which several
   *        backups from different timestamps should be prevented.
  */
  public void setSingleBackup(boolean single) {
      singleBackup = single;
  }
  
  /**
   * Backup each edit operation into a unique backup file
   * @return True meens there is only a single backup file generated, False indicates
   *         generation of a unique file generated by the timestamp in the filename
  */
  public boolean getSingleBackup() {
    return singleBackup;
  }  

  /**
   * Create a backup of the file to be edited
   * Unless a single backup is requested, the backup name contains the current timestamp
  */
  private void makeBackup(String fileName, File file) {
    // Unless a single backup is requested, the backup name contains the current timestamp
    StringBuffer sb = new StringBuffer();
    sb.append(fileName);
    // Calendar months are zero-based, hence the + 1.
    if (!singleBackup) {
       Calendar c = Calendar.getInstance();
       sb.append(new StringBuffer(".")
         .append(c.get(Calendar.YEAR)).append("_")
         .append(c.get(Calendar.MONTH) + 1).append("_")
         .append(c.get(Calendar.DAY_OF_MONTH)).append("~")
         .append(c.get(Calendar.HOUR_OF_DAY)).append("_")
         .append(c.get(Calendar.MINUTE)).append("_")
         .append(c.get(Calendar.SECOND)).toString());
    }
    // The ".bak" suffix replaces the file extension, so files differing only in extension share
    // one backup. With a single backup, each run overwrites the previous one.
    sb.append(".bak");
    String backupName = sb.toString();
    tempFile = new File(backupName);
    
    try {
      FileWriter backupFile = new FileWriter(new File(backupName));
      BufferedReader originalFile = new BufferedReader(new FileReader(file));

      // Do the dirty copy + capture user generated code
      String line;
      int i;
      StringBuffer uc = new StringBuffer();
      try {
        while(true) {
          // readLine returns null at end of file. new StringBuffer(null) then throws
          // NullPointerException, and the catch below uses that as the loop exit, closing both
          // files.
          line = originalFile.readLine();
          // At end of file the null line ends the loop through the exception handler
          backupFile.write(new StringBuffer(line).append("\n").toString());

          // Closing of generated code secures the user generation code which comes next
          if(line.indexOf(CodeGenerationTags.GEN_END) >= 0) {
            // GEN_END is tested first, so a line holding both tags counts as an end. Generated
            // lines collected since the last begin tag are dropped here.
            uc.setLength(0);
          // Opening of generated code stores the found user generated code
          } else if((i = line.indexOf(CodeGenerationTags.GEN_BEGIN)) >= 0) {
            // The text gathered since the last end tag is stored under the trimmed identifier
            // following GEN_BEGIN. A repeated identifier keeps only the later text.
            userCode.put(line.substring(i + CodeGenerationTags.GEN_BEGIN.length()).trim(), uc.toString());
          // User generated code can be stored for later insertion into the new source
          } else {
            if(uc.length() > 0) {
              uc.append("\n");
            }

            uc.append(line);
          }
        }
      } catch (Exception e) {
          // End of file, or a failure that is passed on
          backupFile.close();
          originalFile.close();
          if(!(e instanceof NullPointerException)) {
            throw e;
          }
      }
    } catch (Exception io) {
        // Any failure stops createOutputFile before the original file is overwritten.
        io.printStackTrace();
        throw new IllegalStateException("Backup of " + file + " failed: " + io, io);
    }
  }
}
