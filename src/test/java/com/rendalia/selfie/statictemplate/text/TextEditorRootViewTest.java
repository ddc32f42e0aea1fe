/*
 * Three Robolectric tests of TextEditorRootView plus a polling helper. The first builds a
 * one-layer template on disk, hands it to the static edit component, adds a dynamic text layer and
 * binds the editor to it; edits reach the layer only through the listener's onTextUpdated, which
 * forwards each config to updateDyTextLayer. The other two use a bare editor with no current text
 * element and check what the listener hears on confirm and what the input field keeps.
 */
package com.rendalia.selfie.statictemplate.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.component.base.component.static_edit.ProcessMode;
import com.calnonex.component.base.component.text.DynamicText;
import com.calnonex.component.base.component.text.IDynamicTextConfig;
import com.calnonex.component.staticedit.bean.StaticEditConfig;
import com.calnonex.text.component.model.TextElement;
import com.google.android.material.tabs.TabLayout;
import com.rendalia.selfie.statictemplate.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import com.calnonex.res.component.ResourceServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The template editor's text panel on a text layer of the static editor: the fonts come from the
 * resource server (started here, reached through the setting component.res.host), one is
 * downloaded and picked, a colour is picked, the text is typed and confirmed; the layer's dynamic
 * text then holds all three.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditorRootViewTest {
    private static ResourceServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The font package is a 7z archive in a temp file holding the app's own Lato asset under
        // the entry name Lato.ttf; its bytes are read once and served for each request to
        // /lato.7z.
        File pkg = File.createTempFile("font", ".7z");
        try (SevenZOutputFile out = new SevenZOutputFile(pkg)) {
            File ttf = new File("src/main/assets/fonts/lato_regular.ttf");
            SevenZArchiveEntry entry = out.createArchiveEntry(ttf, "Lato.ttf");
            out.putArchiveEntry(entry);
            out.write(Files.readAllBytes(ttf.toPath()));
            out.closeArchiveEntry();
        }
        byte[] pkgBytes = Files.readAllBytes(pkg.toPath());
        // resShowName is itself a JSON string, escaped inside the list's JSON, mapping the
        // language key "en" to the display name.
        server = new ResourceServer("[{\"id\":1,\"groupName\":\"fonts\",\"resourceList\":[{\"resName\":\"Lato\","
                + "\"resShowName\":\"{\\\"en\\\":\\\"Lato\\\"}\",\"packageUrl\":\"/lato.7z\"}]}]",
                Map.of("/lato.7z", () -> pkgBytes));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void editsContentFontAndColourOfATemplateText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "template_text");
        root.mkdirs();
        // The layout has one editable media layer on a 100 by 100 canvas; the text layer is added
        // to it afterwards by the component.
        Files.write(new File(root, "layout.json").toPath(), ("{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":[{\"id\":\"1\",\"type\":\"media\",\"editable\":1,"
                + "\"path\":\"1\",\"constraints\":[0,0,0,0]}]}").getBytes(StandardCharsets.UTF_8));
        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        component.setConfig(new StaticEditConfig(app, root.getPath(), false, "tpl", null, true, 100, 100, true,
                ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));
        TextElement text = new TextElement();
        text.setText("Hello");
        text.setTextColor("#000000");
        AtomicReference<String> layerId = new AtomicReference<>();
        // The new layer's id arrives through the callback, possibly later and on another thread,
        // so it is kept in an AtomicReference and polled for below.
        component.addDyTextLayer(false, text, id -> {
            layerId.set(id);
            return Unit.INSTANCE;
        });
        waitFor(() -> layerId.get() != null);
        DynamicText layer = (DynamicText) component.getDyTextViewsViaLayerId(layerId.get());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextEditorRootView editor = new TextEditorRootView(activity);
        activity.setContentView(editor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        AtomicReference<String> fontName = new AtomicReference<>();
        editor.setOnTexEditListener(new TextEditorRootView.TextEditListener() {
            @Override public void onKeyboardVisibilityChanged(boolean visible) {}
            @Override public void onTextConfirmed(IDynamicTextConfig config, String id) {}
            @Override public void onEditCancelled() {}
            // Records the id argument, which the assert below expects to be the picked font's
            // name, and passes the config on to the component; the layer's static element is read
            // at the end, so the edits must reach it through this forward.
            @Override public void onTextUpdated(IDynamicTextConfig config, String id) {
                fontName.set(id);
                component.updateDyTextLayer(layerId.get(), config);
            }
        });
        editor.setCurrentTextElement(layer);
        editor.showEditor();
        // Runs what showEditor posted before text is typed into the field.
        ShadowLooper.idleMainLooper();
        ((EditText) editor.findViewById(R.id.editText)).setText("World");

        TabLayout tabs = editor.findViewById(R.id.tabLayout);
        tabs.getChildAt(1).performClick();
        RecyclerView fonts = editor.findViewById(R.id.recyclerView);
        // The font list has one more entry than the server lists, two in all; position 1 is tapped
        // only once its holder exists and its download progress bar is no longer visible.
        waitFor(() -> fonts.getAdapter().getItemCount() == 2 && fonts.findViewHolderForAdapterPosition(1) != null
                && fonts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.progress_download)
                .getVisibility() != View.VISIBLE);
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The third tab shows the colour list; the holder at position 4 is tapped, and the final
        // assert expects its colour on the layer, compared without regard to case.
        tabs.getChildAt(2).performClick();
        RecyclerView colours = editor.findViewById(R.id.edit_txt_ColorView);
        waitFor(() -> colours.findViewHolderForAdapterPosition(4) != null);
        colours.findViewHolderForAdapterPosition(4).itemView.performClick();

        editor.findViewById(R.id.edit_txt_confirm_layout).performClick();
        ShadowLooper.idleMainLooper();
        // After confirm the layer's static element must hold all three edits: the typed text, the
        // font name Lato and the picked colour.
        assertEquals("Lato", fontName.get());
        IDynamicTextConfig result = layer.getStaticElement();
        assertNotNull(result);
        assertEquals("World", result.getText());
        assertEquals("Lato", result.getTextFont());
        assertTrue(result.getTextColor(), "#FF3B30".equalsIgnoreCase(result.getTextColor()));
    }

    /**
     * A new text: confirmed empty, the edit is cancelled; an emoji typed is taken out again, and the
     * typed text is confirmed as a new text, not as an update.
     */
    @Test
    public void newTextDropsEmojiAndEmptyTextCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextEditorRootView editor = new TextEditorRootView(activity);
        activity.setContentView(editor);
        StringBuilder events = new StringBuilder();
        editor.setOnTexEditListener(new TextEditorRootView.TextEditListener() {
            @Override public void onKeyboardVisibilityChanged(boolean visible) {}
            @Override public void onTextConfirmed(IDynamicTextConfig config, String id) {
                events.append("confirmed:").append(config.getText()).append(';');
            }
            @Override public void onEditCancelled() {
                events.append("cancelled;");
            }
            @Override public void onTextUpdated(IDynamicTextConfig config, String id) {
                events.append("updated;");
            }
        });
        // A first confirm on the still-empty field must report a cancel and nothing else.
        View confirm = editor.findViewById(R.id.edit_txt_confirm_layout);
        confirm.performClick();
        EditText input = editor.findViewById(R.id.editText);
        input.setText("Hi");
        // Appended to the existing editable rather than set with the text; the assert below
        // expects the field to hold only "Hi" again.
        input.getText().append("\ud83d\ude00");
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Hi", input.getText().toString());
        // With no current text element bound, the second confirm gives onTextConfirmed with the
        // cleaned text, and onTextUpdated is never heard.
        assertEquals("cancelled;confirmed:Hi;", events.toString());
    }

    /** Accented Latin letters and kana are ordinary text: typed into the field, they stay. */
    @Test
    public void keepsAccentedAndKanaText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextEditorRootView editor = new TextEditorRootView(activity);
        activity.setContentView(editor);
        EditText input = editor.findViewById(R.id.editText);
        // Each character is appended on its own; the whole string must come back unchanged.
        input.setText("Caf");
        input.getText().append("\u00e9");
        input.getText().append("\u3042");
        assertEquals("Caf\u00e9\u3042", input.getText().toString());
    }

    /**
     * Polls up to 1250 rounds, about 25 seconds of sleep: each round sleeps so other threads can
     * progress, then advances the main looper by 20 ms so delayed posts run. A condition still
     * false at the end fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
