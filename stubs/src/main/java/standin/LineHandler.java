// Stand-in server runtime (stubs/): a console line verb's handler. Not Paper's code.
package standin;

/** Handles one console line; args exclude the verb. An exception prints "error: <message>". */
@FunctionalInterface
public interface LineHandler {
    void handle(String[] args) throws Exception;
}
