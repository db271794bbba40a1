/* Stand-in service: the actions of the app's cart screens. */
package standin;

import java.util.Map;

class CartActions {
    static void register(Map<String, ServiceServer.Action> m) {
    }
}
