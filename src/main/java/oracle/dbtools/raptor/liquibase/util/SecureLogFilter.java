package oracle.dbtools.raptor.liquibase.util;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/*
 Log filter that currently lets every record through.
*/
public class SecureLogFilter implements Filter
{
	@Override
	public boolean isLoggable(LogRecord record) {
		return true;
	}
}
