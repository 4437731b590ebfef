/*
 * Checked exception raised when get() is called before the task ran.
 */
package evraro.couk.evraro.functions.async;

public class TaskNotExecutedException extends Exception { 
   public TaskNotExecutedException (){ 
      super("Task not executed before calling get()"); 
   } 
}
