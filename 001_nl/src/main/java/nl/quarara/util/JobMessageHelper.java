/*
 * Lists the messages in a host job's log as text records appended to a caller's buffer.
 * getJobMessages opens a JobLog for the job's system, name, user and number, fetches the messages
 * in one call and closes the log. It then writes each message as one semicolon-separated line.
 */
package nl.quarara.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobLog;
import com.ibm.as400.access.QueuedMessage;

/**
 * Reads the messages of a host job's log.
 */
public class JobMessageHelper {

	/**
	 * Ends each record with the line separator of the running platform.
	 */
	private static final String LINESEPARATOR = System.getProperty("line.separator");

	/**
	 * Appends one line per job-log message, its fields separated by ';' in the order
	 * Id;Type;Severity;Time;FromProgram;Text;Help;SubstitutionData;
	 */
	public static StringBuffer getJobMessages(Job job, StringBuffer sb) throws Exception {
		JobLog log = new JobLog(job.getSystem(), job.getName(), job.getUser(), job.getNumber());
		log.addAttributeToRetrieve(JobLog.REPLACEMENT_DATA);
		QueuedMessage[] messages;
		try {
			messages = log.getMessages(-1, 0);
		} finally {
			// Closed in finally, so the log is released even when fetching the messages throws.
			log.close();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < messages.length; i++) {
			QueuedMessage m = messages[i];
			Calendar date = m.getDate();
			byte[] data = m.getSubstitutionData();
			StringBuffer hex = new StringBuffer();
			for (int b = 0; data != null && b < data.length; b++) {
				// Gives two lowercase hex digits per byte: 0x0A | 0x100 is 0x10A, or "10a", and
				// substring(1) leaves "0a".
				hex.append(Integer.toHexString((data[b] & 0xff) | 0x100).substring(1));
			}
			sb.append(m.getID()).append(';');
			sb.append(m.getType()).append(';');
			sb.append(m.getSeverity()).append(';');
			// A message without a date gets an empty field, so every line keeps the same number of
			// fields.
			sb.append(date == null ? "" : format.format(date.getTime())).append(';');
			sb.append(m.getFromProgram()).append(';');
			sb.append(m.getText()).append(';');
			sb.append(m.getHelp()).append(';');
			sb.append(hex).append(';');
			sb.append(LINESEPARATOR);
		}
		return sb;
	}
}
