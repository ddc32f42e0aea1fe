/*
 * Immutable key pairing a layer index with a layer type, used to look up layers in maps. Equality
 * and hash use both fields, while ordering uses the index alone.
 */
package com.cydelor.slideplayersdk.export;

import java.util.Arrays;

final class LayerId implements Comparable {
    final int layerId;
    final int layerType;

    public LayerId(int layerId, int layerType) {
        this.layerId = layerId;
        this.layerType = layerType;
    }

    public int getLayerId() {
        return layerId;
    }

    public int getLayerType() {
        return layerType;
    }

    @Override
    public int compareTo(Object obj) {
        LayerId id = (LayerId) obj;

        // Two ids with the same index but different types compare as 0 yet are not equal.
        return (layerId - id.layerId);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;

        LayerId id = (LayerId) obj;

        return (layerId == id.layerId && layerType == id.layerType);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new int[]{layerId, layerType});
    }

    @Override
    public String toString() {
        return "LayerId{" + "id=" + layerId + ", type=" + layerType + '}';
    }
}
