/*
 * A process-wide lazy singleton that caches materials by buy name and never removes them, so
 * repeated calls return the same object.
 */
package nobo.svideop.lib.resource.buy;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one BuyMaterial per buy name, so resources sold together share one object.
 */
public class BuyMaterialManager {

    private static BuyMaterialManager instance;

    private final Map<String, BuyMaterial> materials = new HashMap<>();

    public static synchronized BuyMaterialManager getInstance() {
        if (instance == null) {
            instance = new BuyMaterialManager();
        }
        return instance;
    }

    /**
     * Synchronized so concurrent first requests for one name still yield a single object; null is
     * a valid key here too.
     */
    public synchronized BuyMaterial createBuyMaterial(String buyName) {
        BuyMaterial material = materials.get(buyName);
        if (material == null) {
            material = new BuyMaterial(buyName);
            materials.put(buyName, material);
        }
        return material;
    }
}
