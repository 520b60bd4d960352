package nl.quarara.license;

import java.io.Serializable;

/**
 * Serializable marker indicating that data have been accepted.
 */
public class DataAccepted implements Serializable
{	
}
