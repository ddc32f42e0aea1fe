/*
 * Checks that the transform component from the component factory brings a trigger bean's
 * synchronizer list into line with the template's layers. Each test builds video layers and static
 * elements that wrap them, seeds the bean with synchronizers, and calls syncLayers once. It then
 * reads back the synchronizer list, which the call changes in place.
 */
package com.calnonex.transform.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.compose.ComposeComponent;
import com.calnonex.component.base.component.static_edit.IStaticElement;
import com.calnonex.component.base.component.static_edit.TriggerBean;
import com.calnonex.component.base.component.static_edit.icellview.ILayer;
import com.calnonex.component.staticedit.bean.Layer;
import com.calnonex.component.staticedit.bean.StaticElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The transform slot filled at start lines the template's synchronizers up with its layers. */
@RunWith(RobolectricTestRunner.class)
public class TransformComponentTest {

    /**
     * Builds a bare layer with the given id. The type is fixed to video for every layer these
     * tests create.
     */
    private static Layer layer(String id) {
        Layer layer = new Layer();
        layer.setId(id);
        layer.setType("video");
        return layer;
    }

    /**
     * The anim index is the id parsed as an integer, so the id must be numeric. For example,
     * sync("9") gives layout id 9 and anim index 9, while a non-numeric id would throw
     * NumberFormatException.
     */
    private static TriggerBean.SynchronizersBean sync(String id) {
        TriggerBean.SynchronizersBean s = new TriggerBean.SynchronizersBean();
        s.setLayout_id(id);
        s.setAnim_index(Integer.parseInt(id));
        return s;
    }

    @Test
    public void syncDropsStaleLayersAndAddsNewOnesInLayerOrder() {
        ComposeComponent transform = ComponentFactory.getInstance().getTransformComponent();
        // The factory's return type is the ComposeComponent interface. This check pins the
        // concrete type whose behaviour the later assertions describe.
        assertTrue(transform instanceof TransformComponent);
        Layer first = layer("1");
        Layer second = layer("2");
        StaticElement a = new StaticElement();
        a.setLayer(first);
        StaticElement b = new StaticElement();
        b.setLayer(second);
        TriggerBean bean = new TriggerBean();
        // Seeds one synchronizer for a layer that is not in the template (9), then one for a layer
        // that is (2), in that order.
        bean.getSynchronizers().add(sync("9"));
        bean.getSynchronizers().add(sync("2"));
        List<IStaticElement> elements = Arrays.asList(a, b);
        List<ILayer> layers = Arrays.asList(first, second);

        // The path argument points nowhere. The assertions only read the bean.
        transform.syncLayers(elements, layers, bean, "/nowhere");

        // Traced: 9 is dropped, layer 1 gains an entry and 2 is kept. That leaves two entries
        // ordered like the layers, and the new first entry carries anim index 1.
        assertEquals(2, bean.getSynchronizers().size());
        assertEquals("1", bean.getSynchronizers().get(0).getLayout_id());
        assertEquals(1, bean.getSynchronizers().get(0).getAnim_index());
        assertEquals("2", bean.getSynchronizers().get(1).getLayout_id());
    }

    /** A ref layer ahead of the layer with the synchronizer leaves the synchronizer list as it is. */
    @Test
    public void syncKeepsTheSynchronizerBehindARefLayer() {
        ComposeComponent transform = ComponentFactory.getInstance().getTransformComponent();
        // The ref layer's id is not numeric, so it is never passed to sync().
        Layer ref = layer("2_ref");
        Layer first = layer("1");
        StaticElement a = new StaticElement();
        a.setLayer(ref);
        StaticElement b = new StaticElement();
        b.setLayer(first);
        TriggerBean bean = new TriggerBean();
        bean.getSynchronizers().add(sync("1"));

        // The ref layer comes first in both the element list and the layer list.
        transform.syncLayers(Arrays.asList(a, b), Arrays.asList(ref, first), bean, "/nowhere");

        // The only synchronizer, for layer 1, survives unchanged and no entry is added for the ref
        // layer.
        assertEquals(1, bean.getSynchronizers().size());
        assertEquals("1", bean.getSynchronizers().get(0).getLayout_id());
    }
}
