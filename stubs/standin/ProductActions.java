/* Stand-in service: the actions of the app's product screens. */
package standin;

import java.util.Map;

class ProductActions {
    static void register(Map<String, ServiceServer.Action> m) {
    }
}
