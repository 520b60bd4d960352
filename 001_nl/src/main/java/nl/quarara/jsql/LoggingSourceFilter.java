/*
 * Rewrites generated Java source that was written against java.util.logging so that it targets
 * either jeeLog or Apache commons-logging, as the Model chooses. The constructor reads the two
 * model flags once. filter then passes the text through a chain of literal string replacements:
 * the import, the logger declaration, the four level calls and the isLoggable checks. When neither
 * target is selected, the source comes back unchanged.
 */
package nl.quarara.jsql;

/**
 * Filter to generate code for different Logging frameworks.
 * The code templates use <code>java.util.logging.Logger</code> (the default).
 * 
 * Two other targets are supported: 
 * * nl.quarara.jeelog
 * * Apache commons-logging
 * 
 */
public class LoggingSourceFilter extends SourceFilter {

	private Model model;
	/**
	 * Set in the constructor to true only when the model selects neither jeeLog nor
	 * commons-logging, in which case filter does no work.
	 */
	private boolean defaultLog = true;
	private boolean commonsLog = false;
	private boolean jeeLog = false;

	public LoggingSourceFilter(Model _model) {
		model = _model;

		// Both flags may be true. Every replace method tests jeeLog first, so jeeLog then wins.
		jeeLog = model.loggingIsJeeLog();
		commonsLog = model.loggingIsCommonsLogging();

		defaultLog = !jeeLog && !commonsLog;
	}

	@Override
	public String filter(String source) {
		if (defaultLog) {
			return source;
		}

		// Each step takes the previous step's output. The steps match distinct literal texts such
		// as "log.fine(" and "log.isLoggable(Level.FINE)", and no step's replacement text contains
		// a later step's pattern, so nothing gets rewritten twice.
		String result = source;
		result = replaceImportStatements(result);
		result = replaceVariableDeclarations(result);
		result = replaceDebugStatements(result);
		result = replaceInfoStatements(result);
		result = replaceWarnStatements(result);
		result = replaceErrorStatements(result);
		result = replaceIsLoggableStatements(result);

		return result;
	}

	

	private String replaceImportStatements(String text) {
		String oldValue = "import java.util.logging.*;";
		if (jeeLog) {
			return replaceString(text, oldValue, "import nl.quarara.jeelog.*;");
		}
		if (commonsLog) {
			return replaceString(text, oldValue, "import org.apache.commons.logging.*;");
		}
		return text;
	}

	protected String replaceVariableDeclarations(String text) {
		// Only the head of the declaration, up to the opening parenthesis, is matched. The logger
		// name argument and the closing ");" therefore stay in place for the commons-logging
		// rewrite.
		String oldValue = "private static Logger log = Logger.getLogger(";
		if (jeeLog) {
			// No use in jeeLog; static Log class used
			return replaceString(text, oldValue , ");", "", true);
		}
		if (commonsLog) {
			return replaceString(text, oldValue, "private static Log log = LogFactory.getLog(");
		}
		return text;
	}

	protected String replaceDebugStatements(String text) {
		String oldValue = "log.fine(";
		if (jeeLog) {
			return replaceString(text, oldValue, "Log.debug(");
		}
		if (commonsLog) {
			return replaceString(text, oldValue, "log.debug(");
		}
		return text;
	}

	protected String replaceInfoStatements(String text) {
		String oldValue = "log.info(";
		if (jeeLog) {
			return replaceString(text, oldValue, "Log.info(");
		}
		if (commonsLog) {
			// Same for both
			return text;
		}
		return text;
	}

	protected String replaceWarnStatements(String text) {
		String oldValue = "log.warning(";
		if (jeeLog) {
			return replaceString(text, oldValue, "Log.warn(");
		}
		if (commonsLog) {
			return replaceString(text, oldValue, "log.warn(");
		}
		return text;
	}

	protected String replaceErrorStatements(String text) {
		String oldValue = "log.severe(";
		if (jeeLog) {
			return replaceString(text, oldValue, "Log.error(");
		}
		if (commonsLog) {
			return replaceString(text, oldValue, "log.error(");
		}
		return text;
	}

	/**
	 * Each of the four levels is replaced as a whole expression including its Level constant. A
	 * check on any other level, such as Level.FINER, is left as it is.
	 */
	protected String replaceIsLoggableStatements(String text) {
		String result = text;

		if (jeeLog) {
			result = replaceString(result, "log.isLoggable(Level.SEVERE)", "Log.error()");
			result = replaceString(result, "log.isLoggable(Level.WARNING)", "Log.warn()");
			result = replaceString(result, "log.isLoggable(Level.INFO)", "Log.info()");
			result = replaceString(result, "log.isLoggable(Level.FINE)", "Log.debug()");
		} else if (commonsLog) {
			result = replaceString(result, "log.isLoggable(Level.SEVERE)", "log.isErrorEnabled()");
			result = replaceString(result, "log.isLoggable(Level.WARNING)", "log.isWarnEnabled()");
			result = replaceString(result, "log.isLoggable(Level.INFO)", "log.isInfoEnabled()");
			result = replaceString(result, "log.isLoggable(Level.FINE)", "log.isDebugEnabled()");
		}
		return result;
	}

	
}
