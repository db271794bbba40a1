/* Stand-in service: the actions of the app's start screens. */
package standin;

import java.util.Map;

class StartActions {
    static void register(Map<String, ServiceServer.Action> m) {
    }
}
