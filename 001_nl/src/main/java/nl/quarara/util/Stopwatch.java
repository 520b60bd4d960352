package nl.quarara.util;

/**
 * Time measurement; NotesToAS400Servlet declares one and uses no member of it.
 */
public class Stopwatch {
}
