/* Stand-in service: the actions of the app's order screens. */
package standin;

import java.util.Map;

class OrderActions {
    static void register(Map<String, ServiceServer.Action> m) {
    }
}
