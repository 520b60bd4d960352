package nl.quarara.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import nl.quarara.util.common.Console;
import nl.quarara.util.common.OutputCollector;

/**
 * Writes generated text to one file at a time, keeping a timestamped copy of any file it would
 * overwrite.
 */
public class SourceWriter extends OutputCollector
{
	private String qualifiedFileName = "";
	private FileWriter outputFile = null;
	
	public SourceWriter(Console c)
	{
		super(c);
	}
	
	public SourceWriter()
	{
	}
	
	/**
	 * Method createOutputFile.
	 * @param outputRoot
	 * @param fileName
	 * @throws IOException
	 */
	public void createOutputFile(String outputRoot, String fileName) throws IOException
	{
		this.createOutputFile(outputRoot, "", fileName, "");
	}
	
	/**
	 * Method createOutputFile.
	 * @param outputRoot
	 * @param fileName
	 * @param extension
	 * @throws IOException
	 */
	public void createOutputFile(String outputRoot, String fileName, String extension) throws IOException
	{
		this.createOutputFile(outputRoot, "", fileName, extension);
	}
	
	/**
	 * Method createOutputFile.
	 * @param outputRoot
	 * @param packageName
	 * @param fileName
	 * @param extension
	 * @throws IOException
	 */
	public void createOutputFile(String outputRoot, String packageName, String fileName, String extension) throws IOException
	{
		// create outputDirectory if necessary
		String pathName = outputRoot;
		
		// A blank package puts the file directly under outputRoot. Otherwise dots become directory
		// levels, so "a.b" gives outputRoot/a/b.
		if (!packageName.trim().equals(""))
			pathName += File.separator + packageName.trim().replace('.', File.separatorChar);
		
		qualifiedFileName = pathName + File.separator + fileName;
		
		// The extension gets a leading dot only when it is not blank. fileName is used as given.
		if (!extension.trim().equals(""))
			qualifiedFileName += "." + extension;
		
		if (!(new File(pathName)).exists())	
			(new File(pathName)).mkdirs();
		
		// create backup if necessary
		if ((new File(qualifiedFileName)).exists())
		{
			Calendar c = Calendar.getInstance();
			// Fields are not zero-padded; Calendar.MONTH is zero-based, hence the + 1.
			String backupName = qualifiedFileName + "." + c.get(Calendar.YEAR) + "_" +
			(c.get(Calendar.MONTH) + 1) + "_" +
			c.get(Calendar.DAY_OF_MONTH) + "_" +
			c.get(Calendar.HOUR_OF_DAY) + "_" +
			c.get(Calendar.MINUTE) + "_" +
			c.get(Calendar.SECOND);
			if (!(new File(qualifiedFileName)).renameTo(new File(backupName)))
				throw new IOException("Could not rename existing file " + qualifiedFileName + " to " + backupName);
			toWarning("Existing file " + qualifiedFileName + " renamed to " + backupName);
		}
		
		// The writer stays open until closeOutputFile(). writeLine() needs this call first, or
		// outputFile is null.
		outputFile = new FileWriter(qualifiedFileName);
	}
	
	/**
	 * Method getFullyQualifiedFileName.
	 * @return String
	 */
	public String getFullyQualifiedFileName()
	{
		return qualifiedFileName;
	}
	
	protected void writeLine(String value) throws IOException
	{
		// Always ends lines with "\n", whatever the platform separator.
		outputFile.write(value + "\n");
	}

	protected void closeOutputFile() throws IOException
	{
		outputFile.close();
	}
}
