/*
 * Prints timing lines for a named action into a caller's StringBuilder or, when that is null, to
 * LbUtils' context output with a flush after each write. Calls go start (done by the constructor),
 * any splits, then end. The time fields are static, so starting any watch resets the timing of
 * every other.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.IOException;

public class StopWatch {
	static long startTime;
	static long endTime;
	static long splitTime;
	String action = "";
	/**
	 * Set by the first split, after which end prints the total on its own labelled line.
	 */
	boolean isSplit = false;
	public StopWatch( String action, StringBuilder sb) {
		this.action = action;
		start(sb);
	}
	public StringBuilder end(StringBuilder sb) {
		endTime = System.currentTimeMillis();
		if (isSplit) {
			String line = String.format("%1$-46s %2$10s", "["+action+"]: ", (endTime-startTime) + " ms");
		    if (sb!=null) {
		    	sb.append("\n");
		    	sb.append(line + "\n");
		    } else {
		    	LbUtils.getContext().write("\n");
		    	LbUtils.getContext().write(line + "\n");
		    	try {
					LbUtils.getContext().getOutputStream().flush();
				} catch (IOException e) {
				}
		    }
		} else {
			// With no splits, the label from start is still on this line. For "update", the label
			// "[update]: " has 10 characters and 36 pad spaces follow, so the time lands in the
			// same column as in the 46-wide split case.
			String line = String.format("%1$-"+(42 - action.length())+"s %2$10s", "", (endTime-startTime) + " ms");
		    if (sb!=null) {
		    	sb.append(line + "\n");
		    } else {
		    	LbUtils.getContext().write(line + "\n");
		    	try {
					LbUtils.getContext().getOutputStream().flush();
				} catch (IOException e) {
				}
		    }
		}
	    return sb;
	}
	public StringBuilder split(String tag, StringBuilder sb) {
		if (!isSplit) {
			isSplit = true;
			if (sb!=null) {
				sb.append("\n");
			} else {
		    	LbUtils.getContext().write("\n");
		    	try {
					LbUtils.getContext().getOutputStream().flush();
				} catch (IOException e) {
				}
			}
		}
		endTime = System.currentTimeMillis();
		// Time since the previous split, or since start for the first split.
		String line = String.format("\t%1$-38s %2$10s", "["+tag+"]: ", (endTime-splitTime) + " ms");
	    if (sb!=null) {
	    	sb.append(line + "\n");
	    } else {
	    	LbUtils.getContext().write(line + "\n");
	    	try {
				LbUtils.getContext().getOutputStream().flush();
			} catch (IOException e) {
			}
	    }
		splitTime = endTime;
		return sb;
	}
	public StringBuilder start(StringBuilder sb) {
		startTime = System.currentTimeMillis();
		splitTime = System.currentTimeMillis();
		endTime = System.currentTimeMillis();
	    if (sb!=null) {
	    	sb.append("["+action+"]: ");
	    } else {
	    	LbUtils.getContext().write("["+action+"]: ");
	    	try {
				LbUtils.getContext().getOutputStream().flush();
			} catch (IOException e) {
			}
	    }
	    return sb;
	}
}
