/*
 * Runs one APEX export from the script runner. It picks APEXExport or APEXExportV1 by
 * ApexUtil.newApexVersion, wires in the context, connection, working directory and output stream,
 * then calls doCapture. Args stay null, so options come only from the context. Failures are
 * reported to the context output instead of being thrown.
 */
package oracle.dbtools.extension.apex.core;

import java.sql.Connection;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.interfaces.ApexExportInterface;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;

public class ApexActions{
  
  public static void do_export(Connection conn, ScriptRunnerContext ctx){
 
      try{
          String[] args=null;
          ApexExportInterface apexExport=null;
       
          if (ApexUtil.newApexVersion(conn)){
             apexExport= new APEXExport();
          } else
            apexExport = new APEXExportV1();
            // The else covers only the previous statement, so this and the following calls run for
            // both export classes.
            apexExport.setCtx(ctx);
            apexExport.setConnection(conn);
          // Runs after setCtx because processArgs reads its options from the context.
          apexExport.processArgs(args);
          apexExport.setCWD(FileUtils.getCWD(ctx));
          apexExport.setOutStream(ctx.getOutputStream());
          apexExport.doCapture();
    
      } catch (final java.lang.NumberFormatException nfe){
         // Shown when a number format error reaches here, for example from a numeric value the
         // export cannot parse.
         ctx.write(ApexMessages.getString("ApexCmd.0")); //$NON-NLS-1$
    
      } catch (InvalidParameterException e1) {
   
        // An invalid-parameter error with an empty message prints nothing.
        if (!e1.getMessage().isEmpty()) {
          e1.printStackTrace();
          ctx.write(ApexMessages.getString("ApexCmd.1")); //$NON-NLS-1$
          ctx.write(e1.getLocalizedMessage());
        }
       
      } catch (Exception exx){
      	ctx.write(exx.getLocalizedMessage() + "\n");
      }
 
  }
}
