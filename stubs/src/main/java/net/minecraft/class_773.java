// Stand-in for Minecraft's BlockModels (class_773): the model of each block state; no textures are loaded here.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_773 {
    /** Models by state; a state without one has no quads. */
    public final Map<class_2680, class_1087> models = new HashMap<>();

    public class_1087 method_3335(class_2680 state) {
        return models.getOrDefault(state, (s, face, random) -> List.of());
    }
}
