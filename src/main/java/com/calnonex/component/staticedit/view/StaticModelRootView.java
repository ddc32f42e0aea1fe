/*
 * Builds and manages a layered template editor: it turns a parsed Layout, or a saved story config,
 * into one StaticModelCellView per image or media layer plus dynamic text views, all stacked as
 * children of this FrameLayout. loadLayout and loadStory clear the old content, create cells
 * through addCellView, and then call linkLayerReferences so that each cell knows which other cells
 * reference it for images and translations. The image-replacing methods push a new picture into
 * one cell and the cells that reference it, then reload each of them. modelCells, dyTextViews and
 * generatedIds are shared state that every add, move and remove keeps in step with the child
 * views. viewWidth and viewHeight must be set before loading, because cell constraints are
 * computed from them.
 */
package com.calnonex.component.staticedit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydelor.common.utils.LogUtil;
import com.cydelor.mediacodec.decode.extractor.VideoFrameExtractor;
import com.cydelor.mediacodec.render.BitmapRenderer;
import com.calnonex.component.base.ComponentConfig;
import com.calnonex.component.base.manager.ComponentManager;
import com.calnonex.component.base.component.StaticConstraint;
import com.calnonex.component.base.component.StaticConstraintDetail;
import com.calnonex.component.base.component.adsorption.AdsorptionHelper;
import com.calnonex.component.base.component.static_edit.CellTypeEnum;
import com.calnonex.component.base.component.static_edit.FloatSourceType;
import com.calnonex.component.base.component.static_edit.IStaticCellView;
import com.calnonex.component.base.component.static_edit.IStaticEditConfig;
import com.calnonex.component.base.component.static_edit.IStaticElement;
import com.calnonex.component.base.component.static_edit.IStoryConfig;
import com.calnonex.component.base.component.static_edit.icellview.ILayer;
import com.calnonex.component.base.component.static_edit.icellview.IRef;
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo;
import com.calnonex.component.base.component.text.DynamicTextCallback;
import com.calnonex.component.base.component.text.DynamicTextFactory;
import com.calnonex.component.base.component.text.IDynamicTextConfig;
import com.calnonex.component.base.component.text.IDynamicTextView;
import com.calnonex.component.base.utils.FileUtils;
import com.calnonex.component.base.utils.ImageFileUtils;
import com.calnonex.component.base.utils.ImageUtils;
import com.calnonex.component.base.utils.VibeLog;
import com.calnonex.component.staticedit.BitmapLoader;
import com.calnonex.component.staticedit.control.StaticEditControl;
import com.calnonex.component.staticedit.bean.LayerRelations;
import com.calnonex.component.staticedit.bean.Layer;
import com.calnonex.component.staticedit.bean.Layout;
import com.calnonex.component.staticedit.bean.StaticElement;
import com.calnonex.text.component.widget.DynamicTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import kotlin.Triple;

/**
 * Root container for one edit session; clicking empty space on it clears the selection of every
 * child, and EditUiListener reports selection and image changes.
 */
public class StaticModelRootView extends FrameLayout implements View.OnClickListener {

  private static final String TAG = "StaticModelRootView";
  /**
   * Copied into every cell and text view as it is created, so a change made after loading does not
   * reach views that already exist.
   */
  protected boolean needDec = false;
  protected int viewWidth = 0;
  protected int viewHeight = 0;
  protected boolean isFromMyStory = false;
  /**
   * Cells in stacking order, which matches child order except after moveCell with ABOVE. It is a
   * copy-on-write list, so loops over it stay valid while cells are removed.
   */
  protected List<IStaticCellView> modelCells = new CopyOnWriteArrayList<>();
  /**
   * Text views in creation order; loadStory uses its size as the index of the next saved text
   * config.
   */
  protected List<IDynamicTextView> dyTextViews = new ArrayList<>();
  private boolean editable = true;
  /**
   * Read from the layout in loadLayout; only the exact value 1.9f switches view typing to layer
   * subtypes.
   */
  private float layoutVersion = 1f;
  /**
   * Every layer id seen while loading, plus ids handed out by nextUniqueId; clearCells never
   * empties it, so ids from earlier layouts still count as taken.
   */
  private List<String> generatedIds = new ArrayList<>();
  private String bgMusicName;
  private String bgMusicPath;
  private EditUiListener editUiListener;
  /**
   * One control created per root and shared by every cell through setEditControl.
   */
  protected StaticEditControl editControl;

  private String currentElementId;
  /**
   * Grows with each call to nextUniqueId and never goes back, so ids freed by removeDyText are not
   * handed out again.
   */
  private int idCounter;
  private AdsorptionHelper adsorption = new AdsorptionHelper();

  public StaticModelRootView(Context context) {
    this(context, null);
  }

  public StaticModelRootView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Sets this view as its own click listener so that taps missing every child reach onClick, then
   * attaches the snapping helper and creates the control that is passed on to cells.
   */
  public StaticModelRootView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOnClickListener(this);
    emptyHook();
    adsorption.attach(this);
    editControl = new StaticEditControl(this);
  }

  /**
   * From Lollipop on the value is returned unchanged; on older devices it is scaled by
   * smallestScreenWidthDp/360 and never enlarged, e.g. 36 on a 320dp device gives min(320*36/360,
   * 36) = 32.
   */
  private float adaptDimension(float value) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return value;
    } else {
      float dp360Px = 360f;

      float smallestdp = Resources.getSystem().getConfiguration().smallestScreenWidthDp;

      return Math.min(smallestdp * value / dp360Px, value);
    }
  }

  /**
   * fnW and fnH are only logged; each cell gets its own LayoutParams back, and setLayoutParams
   * makes the view request a new layout.
   */
  private void updateChildConstraints(final int fnW, final int fnH) {

    VibeLog.debug(TAG, "updateConstraint viewWidth=" + fnW + " viewHeight=" + fnH);
    if (getChildCount() <= 0) {
      return;
    }

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof StaticModelCellView) {
        StaticModelCellView staticModelCellView = (StaticModelCellView) child;
        staticModelCellView.setLayoutParams(
            (FrameLayout.LayoutParams) staticModelCellView.getLayoutParams());

      }
    }
  }

  /**
   * The version test is an exact float compare, so 1.9f uses subtypes and any other value, such as
   * 1.91f, uses layer refs.
   */
  private void assignViewType(IStaticCellView itemView) {
    if (layoutVersion == 1.9f) {
      assignViewTypeBySubType(itemView);
    } else {
      assignViewTypeByRefs(itemView);
    }
  }

  /**
   * Must run after every cell is added, because it resolves ids to views through findCell and
   * modelCells. For each id named as a source of image or translation links, it stores that cell's
   * id lists, collects the matching cells, and flags each collected cell with refOtherCell. Ids
   * without a cell are skipped.
   */
  private void linkLayerReferences(LayerRelations layerRelations) {
    List<String> imgTypeIds = layerRelations.getImgTypeIds();
    List<String> translationTypeIds = layerRelations.getTranslationTypeIds();
    List<String> allRelatedIds = new ArrayList<>();
    allRelatedIds.addAll(imgTypeIds);
    allRelatedIds.addAll(translationTypeIds);

    for (String relatedLayerId : allRelatedIds) {
      StaticModelCellView staticModelCellView = findCell(relatedLayerId);
      if (staticModelCellView == null) {
        continue;
      }
      List<String> imgTypeLayerIds = layerRelations.getImgTypeLayerIds(relatedLayerId);
      staticModelCellView.setImgTypeLayerIds(imgTypeLayerIds);

      List<String> translationTypeLayerIds = layerRelations.getTranslationTypeLayerIds(relatedLayerId);
      staticModelCellView.setTranslationTypeLayerIds(translationTypeLayerIds);

      List<IStaticCellView> imgTypeLayerViews = new ArrayList<>();
      List<IStaticCellView> translationTypeLayerViews = new ArrayList<>();
      // A cell can appear in both lists when its layer id is in both id sets, and it is flagged
      // either way.
      for (IStaticCellView node : modelCells) {
        if (staticModelCellView.getImgTypeLayerIds().contains(node.getStaticElement().getLayerId())) {
          node.getStaticElement().setRefOtherCell(true);
          imgTypeLayerViews.add(node);
        }
        if (staticModelCellView.getTranslationTypeLayerIds().contains(node.getStaticElement().getLayerId())) {
          node.getStaticElement().setRefOtherCell(true);
          translationTypeLayerViews.add(node);
        }
      }

      staticModelCellView.setImgTypeLayerViews(imgTypeLayerViews);
      // The owner goes at index 0 of its own translation views, so that list always starts with
      // the cell itself.
      translationTypeLayerViews.add(0, staticModelCellView);
      staticModelCellView.setTranslationTypeLayerViews(translationTypeLayerViews);
    }
  }

  /**
   * Drops every image result a cell got from its previous picture (stroke, P2 bitmap, mask, story
   * paths, engine path and last position), so the reload that follows starts only from the local
   * image paths.
   */
  private void resetCellState(StaticModelCellView staticModelCellView) {
    // The stroke view is cleared only when both the stroke bitmap and its view exist.
    if (staticModelCellView.getStrokeBitmap() != null && staticModelCellView.getStrokeImageView() != null) {
      staticModelCellView.getStrokeImageView().setImageBitmap(null);
    }
    staticModelCellView.setP2Bitmap(null);
    staticModelCellView.setMaskImgPath("");
    IStaticElement staticElement = staticModelCellView.getStaticElement();
    staticElement.setMyStoryBitmapPath("");
    staticElement.setMyStoryP2_1Path("");
    staticElement.setEngineImgPath(null);
    staticElement.setLastLocationConstraint(null);
  }

  /**
   * Used for version 1.9 layouts. Checks run in order and the first match wins: an editable media
   * element is FRONT even if its subtype is Background; after that come Background, Copy, Float
   * and dyText; anything else is STATIC.
   */
  private void assignViewTypeBySubType(IStaticCellView itemView) {
    IStaticElement staticElement = itemView.getStaticElement();
    if (staticElement.getEditbale() == 1 && Objects.equals(staticElement.getType(), "media")) {
      itemView.setViewType(CellTypeEnum.FRONT.getViewType());
    } else if (Objects.equals(staticElement.getSubType(), "Background")) {
      itemView.setViewType(CellTypeEnum.BG.getViewType());
    } else if (Objects.equals(staticElement.getSubType(), "Copy")) {
      itemView.setViewType(CellTypeEnum.COPY.getViewType());
    } else if (Objects.equals(staticElement.getSubType(), "Float")) {
      itemView.setViewType(CellTypeEnum.FLOAT.getViewType());
    } else if (Objects.equals(staticElement.getType(), "dyText")) {
      itemView.setViewType(CellTypeEnum.DYTEXT.getViewType());
    } else {
      itemView.setViewType(CellTypeEnum.STATIC.getViewType());
    }
  }

  /**
   * Used for other layout versions. An editable media element is FRONT; otherwise a layer with at
   * least one ref is BG if any ref has type "image" and FLOAT if none does, e.g. refs [video,
   * image] give BG; a null or empty ref list gives STATIC.
   */
  private void assignViewTypeByRefs(IStaticCellView itemView) {
    IStaticElement staticElement = itemView.getStaticElement();
    if (staticElement.getEditbale() == 1
            && Objects.equals(staticElement.getType(), "media")) {
      itemView.setViewType(CellTypeEnum.FRONT.getViewType());
    } else {
      List<IRef> refs = itemView.getLayer().getRefs();
      if (refs != null) {
        int len = refs.size();
        if (len > 0) {
          String viewType = CellTypeEnum.FLOAT.getViewType();
          for (int i = 0; i < len; i++) {
            if (Objects.equals(refs.get(i).getType(), "image")) {
              viewType = CellTypeEnum.BG.getViewType();
              break;
            }
          }

          itemView.setViewType(viewType);
          return;
        }
      }

      itemView.setViewType(CellTypeEnum.STATIC.getViewType());
    }
  }


  private void emptyHook() {

  }

  /**
   * Duplicates the target cell's element under copyLayerId, gives the copy its own folder and
   * material.png path under the root path, adds it as a non-deletable cell, and rebuilds links and
   * view types. Returns null when no cell has targetLayerId.
   */
  public IStaticCellView addCopyCell(String targetLayerId, String copyLayerId) {
    IStaticCellView staticCellView = findCell(targetLayerId);
    if (staticCellView == null) {
      return null;
    }

    IStaticElement staticElement = staticCellView.getStaticElement();
    IStaticElement newStaticElement = staticElement.copy();

    newStaticElement.setLayerPath(copyLayerId);
    // The image name and the layer's res path follow the same pattern,
    // "/<copyLayerId>/staticImage/material.png", relative to the element's root path.
    newStaticElement.setImageName("/" + copyLayerId + "/staticImage/material.png");

    ILayer newLayer = newStaticElement.getLayer();
    assert newLayer != null;
    newLayer.setName(copyLayerId);
    newLayer.setPath(copyLayerId);

    String newLayerPath = newStaticElement.getRootPath() + "/" + copyLayerId + "/";
    String newImageName = "/" + copyLayerId + "/staticImage/material.png";
    newLayer.setRes_path(newImageName);

    // mkdirs creates the copy's layer folder under the element root; deleteOnExit only registers
    // the path for deletion when the JVM exits.
    File file = new File(newLayerPath);
    file.deleteOnExit();
    file.mkdirs();

    newStaticElement.setLayerId(copyLayerId);
    newStaticElement.getLayer().setId(copyLayerId);

    LayerRelations layerRelations = LayerRelations.Companion.newInstance();
    layerRelations.addCopyRelation(staticElement.getLayer(), newStaticElement.getLayer());

    // The relation object holds only the copy relation, so the new cell gets its image ids from
    // that relation alone.
    addCellView(newStaticElement, layerRelations, false);

    postInvalidate();

    // View types are assigned again for every cell after linking, because adding a copy can change
    // which type a cell gets from its refs.
    linkLayerReferences(layerRelations);
    for (int i = 0; i < modelCells.size(); i++) {
      assignViewType(modelCells.get(i));
    }

    // FLOAT cells have their id lists replaced with whatever the copy-only relation gives for
    // their id.
    for (int i = 0; i < modelCells.size(); i++) {
      StaticModelCellView view = (StaticModelCellView) modelCells.get(i);
      if (view.getViewType().equals(CellTypeEnum.FLOAT.getViewType())) {
        view.setTranslationTypeLayerIds(layerRelations.getTranslationTypeLayerIds(view.getLayerId()));
        view.setImgTypeLayerIds(layerRelations.getImgTypeLayerIds(view.getLayerId()));
      }
    }

    // addCellView appends to modelCells, so the last entry is the copy just created.
    return modelCells.get(modelCells.size() - 1);
  }

  /**
   * Returns null when no text factory is registered. The view is created and bound by the factory
   * with this root as parent, but it is not added to dyTextViews; callers such as loadStory do
   * that.
   */
  public IDynamicTextView addDynamicText(IDynamicTextConfig DynamicTextConfig) {
    DynamicTextFactory dynamicTextFactory = ComponentManager.getInstance().getDynamicTextFactory();
    if (dynamicTextFactory == null) {
      return null;
    }

    DynamicTextView dynamicTextView = (DynamicTextView) dynamicTextFactory.createView(this, DynamicTextConfig);
    dynamicTextFactory.bindView(this, dynamicTextView);

    // Attaching the shared helper lets the text view snap against the same guides as the other
    // views.
    dynamicTextView.attachAdsorption(adsorption);
    emptyHook();
    return dynamicTextView;
  }

  /**
   * Unlike addDynamicTextView, this does not record the view in dyTextViews; loadLayout adds the
   * result itself.
   */
  public IDynamicTextView addDynamicTextFromLayer(Layer layer, Layout layout, IStaticEditConfig staticEditConfig) {
    return createDynamicText(layer, layout.getRootPath(), staticEditConfig, null);
  }

  /**
   * A null result, which happens when no factory is registered, is not added to dyTextViews.
   */
  public IDynamicTextView addDynamicTextView(Layer layer, String rootPath, IStaticEditConfig staticEditConfig, IDynamicTextConfig dynamicTextConfig) {
    IDynamicTextView dynamicTextView = createDynamicText(layer, rootPath, staticEditConfig, dynamicTextConfig);
    if (dynamicTextView != null) {
      dyTextViews.add(dynamicTextView);
    }

    return dynamicTextView;
  }

  /**
   * Precondition: a cell with targetId must exist, since its id list is read without a null check.
   * Returns the cell for the last id in that cell's image-reference list, or null when the list is
   * empty.
   */
  public StaticModelCellView findLastImageCell(String targetId) {
    List<String> imgTypeLayerIds = findCell(targetId).getImgTypeLayerIds();
    if (imgTypeLayerIds.size() > 0) {
      return findCell(imgTypeLayerIds.get(imgTypeLayerIds.size() - 1));
    }

    return null;
  }

  /**
   * Frees each cell's bitmaps and resources before detaching it, then empties both tracking lists
   * so that they match the now empty child list.
   */
  public void clearCells() {
    if (getChildCount() <= 0) {
      return;
    }

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof StaticModelCellView) {
        StaticModelCellView staticModelCellView = (StaticModelCellView) child;
        staticModelCellView.clearBitmaps();
        staticModelCellView.release();
      }
    }

    removeAllViews();
    this.modelCells.clear();
    this.dyTextViews.clear();
  }

  /**
   * Creates a full-size cell for one element, attaches it as the topmost child, and appends it to
   * modelCells. viewWidth and viewHeight must already be set, since they size the constraints.
   */
  protected void addCellView(IStaticElement mStaticElement, LayerRelations layerRelations, boolean canDel) {
    StaticModelCellView modelCellView = new StaticModelCellView(this.getContext());
    modelCellView.setEditable(this.editable);
    modelCellView.setBmpCanDel(canDel);
    emptyHook();
    modelCellView.setNeedDec(this.needDec);

    // -1 is MATCH_PARENT for both sides; for every element except ani_text these params are then
    // narrowed by BitmapLoader.applyConstraints.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
    if (!Objects.equals(mStaticElement.getType(), "ani_text")) {
      BitmapLoader.applyConstraints(mStaticElement, layoutParams, this.viewWidth, this.viewHeight);
    }

    modelCellView.setEditControl(this.editControl);
    addView(modelCellView, layoutParams);
    modelCellView.setIsFromMyStory(this.isFromMyStory);
    // The image-reference ids come from the relations before the element is set;
    // linkLayerReferences later replaces them and adds the views.
    if (mStaticElement.getLayerId() != null && layerRelations != null) {
      modelCellView.setImgTypeLayerIds(layerRelations.getImgTypeLayerIds(mStaticElement.getLayerId()));
    }

    // The element must be set before assignViewType, which reads its type, subtype and layer.
    modelCellView.setStaticElement(mStaticElement);
    assignViewType(modelCellView);

    modelCellView.setupElement(mStaticElement);

    // Only editable elements become clickable; a tap selects the cell by its layer id through
    // selectCell.
    if (mStaticElement.getEditbale() == 1) {
      modelCellView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          selectCell(modelCellView.getStaticElement().getLayerId());
        }
      });
    }

    this.modelCells.add(modelCellView);
  }

  /**
   * Does nothing when the chosen file does not exist. Otherwise it clears earlier engine and story
   * paths and last position, sets the source to the first path of the pair, and sets the target to
   * the preview when that is non-empty, else to the source.
   */
  public void applyLocalImage(IStaticElement staticElement, Pair<String, String> res) {
    String targetImage = (String) res.getFirst();
    String previewImage = (String) res.getSecond();
    if ((new File(targetImage)).exists()) {
      staticElement.setEngineImgPath(null);
      staticElement.setMyStoryBitmapPath("");
      staticElement.setMyStoryP2_1Path("");
      staticElement.setEngineImgPath(null);
      staticElement.setLastLocationConstraint(null);
      staticElement.setLocalImageSrcPath(targetImage);
      if (previewImage != null && !previewImage.equals("")) {
        staticElement.setLocalImageTargetPath(previewImage);
      } else {
        staticElement.setLocalImageTargetPath(targetImage);
      }
    }
  }

  /**
   * Used for cells that reference a media layer. The source path is set first and then
   * overwritten: with a non-empty preview both paths become the given target (a generated
   * thumbnail), otherwise both become the first path of the pair.
   */
  public void applyLocalImageWithTarget(IStaticElement staticElement, Pair<String, String> res, String target) {
    String targetImage = (String) res.getFirst();
    String previewImage = (String) res.getSecond();
    if ((new File(targetImage)).exists()) {
      staticElement.setLastLocationConstraint(null);
      staticElement.setEngineImgPath(null);
      staticElement.setEngineImgPath(null);
      staticElement.setMyStoryBitmapPath("");
      staticElement.setMyStoryP2_1Path("");
      staticElement.setEngineImgPath(null);
      staticElement.setLastLocationConstraint(null);
      staticElement.setLocalImageSrcPath(targetImage);
      if (previewImage != null && !previewImage.equals("")) {
        staticElement.setLocalImageTargetPath(target);
        staticElement.setLocalImageSrcPath(target);
      } else {
        staticElement.setLocalImageTargetPath(targetImage);
        staticElement.setLocalImageSrcPath(targetImage);
      }
    }
  }

  /**
   * Rebuilds the editor from a saved story. Layout layers are walked in order: text and dyText
   * layers take the next saved text config, and every other layer takes the next saved element.
   * Nothing is cleared or built when the layout or the story has no layers or elements; an error
   * is logged instead.
   */
  public void loadStory(IStoryConfig myStoryConfig, Layout layout, Map<String, Triple<String, String, String>> layers, boolean bmpCanDel) {


    if (layout != null && !layout.getLayers().isEmpty()) {
      // isFromMyStory is set before any view is created, because cells and text views read it as
      // they are built.
      if (myStoryConfig != null && myStoryConfig.getElements() != null && !myStoryConfig.getElements().isEmpty()) {
        this.isFromMyStory = true;
        this.clearCells();
        List<Layer> aniLayerList = layout.getLayers();
        LayerRelations layerRelations = LayerRelations.Companion.newInstance();
        layerRelations.parseLayers(aniLayerList);
        List<IStaticElement> elements = myStoryConfig.getElements();
        List<IDynamicTextConfig> dynamicTextConfigs = myStoryConfig.getDynamicTextConfigs();

        for (int i = 0; i < aniLayerList.size(); i++) {
          Layer layer = aniLayerList.get(i);
          this.generatedIds.add(layer.getId());

          // Text configs are consumed in order, indexed by how many text views exist so far; this
          // needs at least as many configs as text layers.
          if ((Objects.equals(layer.getType(), "dyText") || Objects.equals(layer.getType(), "text")) && dynamicTextConfigs != null) {
            int addedTextCount = this.dyTextViews.size();
            IDynamicTextConfig dynamicTextConfig = (IDynamicTextConfig) dynamicTextConfigs.get(addedTextCount);
            dynamicTextConfig.setFromEditor(false);
            IDynamicTextView dynamicTextView = this.addDynamicText(dynamicTextConfig);
            this.dyTextViews.add(dynamicTextView);
          } else {
            // Element index is the layer index minus the text layers seen so far, e.g. layers
            // [media, text, image] map i=0 to element 0 and i=2 to element 2-1=1. Indexes past the
            // end of elements are skipped.
            int elementIndex = i - this.dyTextViews.size();
            if (elementIndex < elements.size()) {
              IStaticElement element = elements.get(elementIndex);
              element.setAspectRatio(ComponentConfig.aspectRatio);
              element.setViewWidth(this.viewWidth);
              element.setViewHeight(this.viewHeight);
              // The saved triple, keyed by layer id, holds the bitmap path first, the P2_1 path
              // second and the stroke path third; image elements also reuse the first path as
              // their engine path.
              Triple<String, String, String> value = layers.get(element.getLayerId());
              if (value != null) {
                element.setMyStoryP2_1Path((String) value.getSecond());
                element.setMyStoryBitmapPath((String) value.getFirst());
                if (Objects.equals(element.getType(), "image")) {
                  element.setEngineImgPath((String) value.getFirst());
                }
                Log.d("edit_param", "Story saved stroke bmp Path: " + ((String) value.getThird()));
                element.setStrokeImgPath((String) value.getThird());
              }
              this.addCellView(element, layerRelations, bmpCanDel);
            }
          }

        }


        // Linking comes after all cells exist. No view-type pass follows, because addCellView
        // already typed each cell, and layoutVersion is left unchanged here.
        this.postInvalidate();
        this.linkLayerReferences(layerRelations);
      } else {
        VibeLog.error(TAG, "myStoryConfig param error");
      }
    } else {
      VibeLog.error(TAG, "aniLayersBean param error");
    }
  }


  /**
   * Rebuilds the editor from a template layout. Each layer becomes a dynamic text view or an
   * element, and editable media layers can be filled from staticEditConfig's local resource pairs.
   * With pairs present, cell creation is deferred until those images are applied; afterwards links
   * are built and every cell is typed again.
   */
  public void loadLayout(Layout layout, IStaticEditConfig staticEditConfig) {
    if (layout != null && !layout.getLayers().isEmpty()) {
      this.layoutVersion = layout.getVersion();
      this.isFromMyStory = false;
      this.clearCells();
      List<Layer> aniLayerList = layout.getLayers();
      LayerRelations layerRelations = LayerRelations.Companion.newInstance();
      layerRelations.parseLayers(aniLayerList);
      // A missing or unparsable colour string leaves the background value at 0.
      String bgColorStr = layout.getBg_color();
      int bgColor = 0;
      if (bgColorStr != null && !bgColorStr.isEmpty()) {
        try {
          bgColor = Color.parseColor(bgColorStr);
        } catch (Exception e) {
          // an unparsable color leaves the background transparent
          bgColor = 0;
        }
      }

      // The pairs are reversed before use, so the i-th editable media layer found in layer order
      // takes the i-th pair of the reversed list; there must be at least as many pairs as such
      // layers.
      List<Pair<String, String>> localResPaths = staticEditConfig.getResPairs();
      Collections.reverse(localResPaths);
      List<List<String>> imgTypeLayerIds2Render = new ArrayList<>();
      Map<String, IStaticElement> mapToRender = new HashMap<>();
      Point layoutPoint = layout.getCanvasSize();
      List<Layer> hasLocalImagelayerList = new ArrayList<>();

      for (Layer layer : aniLayerList) {
        this.generatedIds.add(layer.getId());
        // Plain text layers are turned into dyText: the adapted font size is divided by the canvas
        // width and the spacing by 10, e.g. font 48 on a 1080-wide canvas gives about 0.0444.
        if (Objects.equals(layer.getType(), "text")) {
          ITextInfo textInfo = layer.getText_info();
          if (textInfo != null) {
            float fontSize = adaptDimension(textInfo.getFont_size());
            float spacing = textInfo.getText_spacing();
            textInfo.setFont_size(fontSize / (float) layoutPoint.x);
            textInfo.setText_spacing(spacing / 10.0F);
            layer.setType("dyText");
          }
        }
        // Non-editable image layers without a resource path get no view and no element, though
        // their id stays in generatedIds.
        if (Objects.equals(layer.getType(), "image")
                && layer.getEditable() == 0
                && TextUtils.isEmpty(layer.getRes_path())) {
          continue;
        }

        if (Objects.equals(layer.getType(), "dyText")) {
          IDynamicTextView dynamicTextView = this.addDynamicTextFromLayer(layer, layout, staticEditConfig);
          this.dyTextViews.add(dynamicTextView);
        } else {
          IStaticElement staticElement = new StaticElement();
          staticElement.setLayerId(layer.getId());
          staticElement.setBlend(layer.getBlend());
          staticElement.setLayerPath(layer.getPath());
          staticElement.setCanvasWidth(layoutPoint.x);
          staticElement.setType(layer.getType());
          staticElement.setRootPath(layout.getRootPath());
          String fullResPath = layer.getRes_path();
          staticElement.setImageName(fullResPath);
          // Constraints are read as top, left, bottom, right at indexes 0 to 3, each stored with a
          // first value of 0.
          float[] constraints = layer.getConstraints();
          StaticConstraint StaticConstraint = new StaticConstraint();
          StaticConstraint.setTop(new StaticConstraintDetail(0.0F, constraints[0]));
          StaticConstraint.setLeft(new StaticConstraintDetail(0.0F, constraints[1]));
          StaticConstraint.setBottom(new StaticConstraintDetail(0.0F, constraints[2]));
          StaticConstraint.setRight(new StaticConstraintDetail(0.0F, constraints[3]));
          staticElement.setConstraints(StaticConstraint);
          staticElement.setEditbale(layer.getEditable());
          staticElement.setLayer(layer);
          staticElement.setBgColor(bgColor);
          staticElement.setSubType(layer.getSubtype());
          staticElement.setAspectRatio(ComponentConfig.aspectRatio);
          staticElement.setViewWidth(this.viewWidth);
          staticElement.setViewHeight(this.viewHeight);
          // With local pairs, elements are held in mapToRender and added later in layer order;
          // without pairs, each cell is added at once.
          if (!localResPaths.isEmpty()) {
            hasLocalImagelayerList.add(layer);
            mapToRender.put(layer.getId(), staticElement);
            // An editable media layer's group is its image-reference ids with its own id put
            // first, so index 0 of every group is the media layer itself.
            if (Objects.equals(layer.getType(), "media") && layer.getEditable() == 1) {
              List<String> imgTypeLayerIds = layerRelations.getImgTypeLayerIds(layer.getId());
              if (!imgTypeLayerIds.contains(layer.getId())) {
                imgTypeLayerIds.add(0, layer.getId());
              }

              imgTypeLayerIds2Render.add(imgTypeLayerIds);
            }
          } else {
            this.addCellView(staticElement, layerRelations, staticEditConfig.getCanDel());
          }
        }
      }

      if (!localResPaths.isEmpty()) {
        String targetImage;
        String previewImage;
        Pair<String, String> res;
        // Group i takes pair i. The media layer gets the picture directly; each referencing layer
        // gets a thumbnail path instead.
        for (int i = 0; i < imgTypeLayerIds2Render.size(); ++i) {
          List<String> imgTypeLayerIds = imgTypeLayerIds2Render.get(i);
          res = localResPaths.get(i);
          previewImage = (String) res.getSecond();
          targetImage = (String) res.getFirst();

          for (int j = 0; j < imgTypeLayerIds.size(); ++j) {
            IStaticElement staticElement = (IStaticElement) mapToRender.get(imgTypeLayerIds.get(j));
            if (j == 0) {
              this.applyLocalImage(staticElement, res);
            } else {

              // A new cache file name, based on the current time, is built for each referencing
              // layer; it is only written when the preview string is non-empty.
              final String thumbnailImage = this.getContext().getCacheDir() + "/video_thumb/" + System.currentTimeMillis() + ".jgp";
              if (previewImage != null && !previewImage.equals("")) {
                Bitmap bitmap = null;
                // refType 1 decodes the chosen picture directly; any other ref type takes the last
                // frame of the video at that path, renders it to a bitmap in the extractor
                // callback and saves it there, so bitmap stays null on that branch.
                if (staticElement.getLayer().getRefType() == 1) {
                  bitmap = ImageUtils.INSTANCE.loadBitmap(this.getContext(), targetImage);
                } else {
                  VideoFrameExtractor videoFrameExtractor = new VideoFrameExtractor(this.getContext());
                  videoFrameExtractor.setDataSource(Uri.parse(targetImage));
                  videoFrameExtractor.prepare();
                  long lastFrameTimeUs = videoFrameExtractor.getLastFrameTime();
                  LogUtil.log("lastFrameTime", lastFrameTimeUs);
                  videoFrameExtractor.extractFrame(lastFrameTimeUs,
                          item -> {
                            BitmapRenderer bitmapRenderer = new BitmapRenderer(this.getContext());
                            Bitmap bmp = bitmapRenderer.render(item.getData(), item.getWidth(), item.getHeight());
                            try {
                              ImageFileUtils.saveBitmap(bmp, thumbnailImage);
                            } catch (IOException e) {
                              e.printStackTrace();
                            }
                            return null;
                          },
                          (lastFrameTimeUs1, throwable) -> null
                  );
                }

                if (bitmap != null) {
                  try {
                    ImageFileUtils.saveBitmap(bitmap, thumbnailImage);
                  } catch (IOException e) {
                    e.printStackTrace();
                  }
                }
              }
              // With an empty preview this sets the referencing layer to the original picture, and
              // the unused thumbnail path is ignored.
              this.applyLocalImageWithTarget(staticElement, res, thumbnailImage);

            }
          }
        }

        // Cells are added in original layer order, so their stacking matches the layout no matter
        // which group a layer belonged to.
        for (int i = 0; i < hasLocalImagelayerList.size(); ++i) {
          Layer layer = (Layer) hasLocalImagelayerList.get(i);
          IStaticElement staticElement = (IStaticElement) mapToRender.get(layer.getId());
          if (
                  (!Objects.equals(layer.getType(), "image") || layer.getEditable() != 0 || !TextUtils.isEmpty(layer.getRes_path()))
                          && !Objects.equals(layer.getType(), "dyText") && staticElement != null
          ) {
            this.addCellView(staticElement, layerRelations, staticEditConfig.getCanDel());
          }
        }
      }

      // Links are built after every cell exists, and then every cell is typed again so that refs
      // set by linking are taken into account.
      this.postInvalidate();
      this.linkLayerReferences(layerRelations);

      for (int i = 0; i < this.modelCells.size(); ++i) {
        assignViewType(this.modelCells.get(i));
      }
    } else {
      VibeLog.error(TAG, "aniLayersBean param error");
    }
  }


  /**
   * Moves the source cell next to the target in both modelCells and the child list. An id that
   * matches no cell leaves its index at 0.
   */
  public void moveCell(String targetLayerId, String sourceLayerId, FloatSourceType mode) {
    StaticModelCellView sourceView = this.findCell(sourceLayerId);
    StaticModelCellView targetView = this.findCell(targetLayerId);
    int sourceIndex = 0;
    int targetIndex = 0;

    for (int i = 0; i < this.modelCells.size(); ++i) {
      IStaticCellView itemView = this.modelCells.get(i);
      if ((itemView).getLayerId().equals(targetLayerId)) {
        targetIndex = i;
      }

      if ((itemView).getLayerId().equals(sourceLayerId)) {
        sourceIndex = i;
      }
    }

    // The source is detached first; a target after it moves up one place in the shortened list.
    this.removeView(sourceView);
    IStaticCellView view = this.modelCells.get(sourceIndex);
    this.modelCells.remove(view);
    if (sourceIndex < targetIndex) targetIndex--;
    // BELOW puts the source at the target's index in modelCells and at the target's child index,
    // which places it just under the target.
    if (mode == FloatSourceType.BELOW) {
      this.modelCells.add(targetIndex, view);
      this.addView(sourceView, this.indexOfChild(targetView), sourceView.getLayoutParams());
    } else if (mode == FloatSourceType.ABOVE) {
      targetIndex++;
      if (targetIndex >= this.modelCells.size()) {
        this.modelCells.add(view);
      } else {
        this.modelCells.add(targetIndex, view);
      }

      this.addView(sourceView, sourceView.getLayoutParams());
    }

  }

  /**
   * Applies a new picture to the first cell with sourceLayerId and to every cell in its
   * image-reference list, then reloads each one. Nothing changes when the picture file does not
   * exist.
   */
  public void replaceCellImage(String sourceLayerId, Pair<String, String> res) {
    int childCount = this.getChildCount();

    for (int i = 0; i < childCount; ++i) {
      View child = this.getChildAt(i);
      if (child instanceof StaticModelCellView) {
        StaticModelCellView staticModelCellView = (StaticModelCellView) child;
        IStaticElement staticElement = staticModelCellView.getStaticElement();
        String targetImage = (String) res.getFirst();
        String previewImage = (String) res.getSecond();
        // Only the first match is handled; the method returns after the referencing cells are
        // reloaded.
        if (Objects.equals(staticElement.getLayerId(), sourceLayerId) && (new File(targetImage)).exists()) {
          staticElement.setLocalImageSrcPath(targetImage);
          if (previewImage != null && !previewImage.equals("")) {
            staticElement.setLocalImageTargetPath(previewImage);
          } else {
            staticElement.setLocalImageTargetPath(targetImage);
          }

          staticElement.setEngineImgPath(null);
          // The reference id list is read after the reset, and the cell is reloaded before the
          // referencing cells are updated.
          this.resetCellState(staticModelCellView);
          List<String> imgTypeLayerIds = staticModelCellView.getImgTypeLayerIds();
          staticElement.setLastLocationConstraint(null);
          staticModelCellView.reloadElement(staticElement);

          for (String id : imgTypeLayerIds) {
            StaticModelCellView findCell = this.findCell(id);
            IStaticElement tempStaticElement = findCell.getStaticElement();
            tempStaticElement.setLastLocationConstraint(null);
            this.resetCellState(findCell);
            // Referencing cells get a PNG thumbnail when a preview exists: refType 1 decodes the
            // picture and any other type saves the video's last frame in the extractor callback.
            // Without a preview they get the original picture path.
            if (previewImage != null && !previewImage.equals("")) {
              final String thumbnailImage = this.getContext().getCacheDir() + "/video_thumb/" + System.currentTimeMillis() + ".png";
              Bitmap bitmap = null;
              if (findCell.getLayer().getRefType() == 1) {
                bitmap = ImageUtils.INSTANCE.loadBitmap(this.getContext(), targetImage);
              } else {
                VideoFrameExtractor videoFrameExtractor = new VideoFrameExtractor(this.getContext());
                videoFrameExtractor.setDataSource(Uri.parse(targetImage));
                videoFrameExtractor.prepare();
                long lastFrameTimeUs = videoFrameExtractor.getLastFrameTime();
                long extractorStart = System.currentTimeMillis();
                videoFrameExtractor.extractFrame(lastFrameTimeUs,
                        item -> {
                          long rendererStart = System.currentTimeMillis();
                          BitmapRenderer bitmapRenderer = new BitmapRenderer(this.getContext());
                          Bitmap bmp = bitmapRenderer.render(item.getData(), item.getWidth(), item.getHeight());
                          try {
                            ImageFileUtils.saveBitmap(bmp, thumbnailImage);
                          } catch (IOException e) {
                            e.printStackTrace();
                          }
                          return null;
                        },
                        (lastFrameTimeUs1, throwable) -> {
                          return null;
                        }
                );
              }
              if (bitmap != null) {
                try {
                  ImageFileUtils.saveBitmap(bitmap, thumbnailImage);
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }

              tempStaticElement.setLocalImageTargetPath(thumbnailImage);
              tempStaticElement.setLocalImageSrcPath(thumbnailImage);
            } else {
              tempStaticElement.setLocalImageTargetPath(targetImage);
              tempStaticElement.setLocalImageSrcPath(targetImage);
            }

            tempStaticElement.setEngineImgPath(null);
            findCell.reloadElement(tempStaticElement);
          }

          // Stops scanning once the matching cell and its references are done.
          return;
        }
      }
    }

  }

  /**
   * Returns null without a factory. A config is built from the layer and the config's view size;
   * when a UI config is given it marks the text as from the editor and copies its font, alignment,
   * size, spacing, colour and texture, and copies the effect name only when an effect path is set.
   */
  public IDynamicTextView createDynamicText(Layer layer, String rootPath, IStaticEditConfig staticEditConfig, IDynamicTextConfig dynamicTextConfigUiConfig) {
    DynamicTextFactory myDynamicTextFactory = ComponentManager.getInstance().getDynamicTextFactory();
    if (myDynamicTextFactory == null) {
      return null;
    }

    IDynamicTextConfig dynamicTextConfig;
    if (dynamicTextConfigUiConfig != null) {
      if (TextUtils.isEmpty(dynamicTextConfigUiConfig.getEffectPath())) {
        dynamicTextConfig = myDynamicTextFactory.createConfig(getContext(), layer, rootPath, staticEditConfig.getViewWith(), staticEditConfig.getViewHeight());
      } else {
        dynamicTextConfig = myDynamicTextFactory.createConfig(getContext(), layer, rootPath, staticEditConfig.getViewWith(), staticEditConfig.getViewHeight());
        dynamicTextConfig.setEffectName(dynamicTextConfigUiConfig.getEffectName());
      }

      dynamicTextConfig.setFromEditor(true);
      dynamicTextConfig.setTextFont(dynamicTextConfigUiConfig.getTextFont());
      dynamicTextConfig.setTextAlignment(dynamicTextConfigUiConfig.getTextAlignment());
      dynamicTextConfig.setTextSize(dynamicTextConfigUiConfig.getTextSize());
      dynamicTextConfig.setTextLineSpacing(dynamicTextConfigUiConfig.getTextLineSpacing());
      dynamicTextConfig.setTextLetterSpacing(dynamicTextConfigUiConfig.getTextLetterSpacing());
      dynamicTextConfig.setTextColor(dynamicTextConfigUiConfig.getTextColor());
      dynamicTextConfig.setTexture(dynamicTextConfigUiConfig.getTexture());
    } else {
      dynamicTextConfig = myDynamicTextFactory.createConfig(getContext(), layer, rootPath, staticEditConfig.getViewWith(), staticEditConfig.getViewHeight());
      dynamicTextConfig.setFromEditor(false);
    }

    // getViewWith and getViewHeight are cast to int for the parent size and for positioning when
    // the text is ready.
    dynamicTextConfig.setParentWidth((int) staticEditConfig.getViewWith());
    dynamicTextConfig.setParentHeight((int) staticEditConfig.getViewHeight());
    final DynamicTextView myDynamicTextView = (DynamicTextView) myDynamicTextFactory.createTextView(this.getContext());
    // Runs once when the text is ready: a layer with constraints is placed at the origin computed
    // from the config, otherwise its position is reset. The callback then removes itself and
    // requests a redraw.
    myDynamicTextView.setOnTextCallback(new DynamicTextCallback() {
      @Override
      public void onTextReady() {
        super.onTextReady();
        if (!layer.isConstraintsIsEmpty()) {
          Point originPoint = BitmapLoader.computeOriginPoint(dynamicTextConfig, (int) staticEditConfig.getViewWith(), (int) staticEditConfig.getViewHeight());
          myDynamicTextView.setOriginPoint(originPoint);
        } else {
          myDynamicTextView.resetPosition();
        }

        myDynamicTextView.removeOnTextCallback(this);
        postInvalidate();
      }
    });
    // The view is attached full size only when it has no parent yet, which avoids adding it twice.
    if (myDynamicTextView.getParent() == null) {
      addView(myDynamicTextView, new FrameLayout.LayoutParams(-1, -1));
    }

    // Template text is fixed in place: no border, delete, scale, rotate or touch handling.
    myDynamicTextView.setBorderWidth(0);
    myDynamicTextView.setNeedDec(needDec);
    myDynamicTextView.enableDelete(false);
    myDynamicTextView.enableScale(false);
    myDynamicTextView.enableRotate(false);
    myDynamicTextView.setIsFromMyStory(isFromMyStory);
    myDynamicTextView.applyConfig(dynamicTextConfig);
    myDynamicTextView.setHandleTouch(false);
    myDynamicTextView.attachAdsorption(adsorption);

    // Style values from the UI config are set on the view as well and applied together by
    // applyTextStyle.
    if (dynamicTextConfigUiConfig != null) {
      myDynamicTextView.setTextFont(dynamicTextConfigUiConfig.getTextFont());
      myDynamicTextView.setTextAlignment(dynamicTextConfigUiConfig.getTextAlignment());
      myDynamicTextView.setTextSize(dynamicTextConfigUiConfig.getTextSize());
      myDynamicTextView.setTextLineSpace(dynamicTextConfigUiConfig.getTextLineSpacing());
      myDynamicTextView.setTextLetterSpace(dynamicTextConfigUiConfig.getTextLetterSpacing());
      myDynamicTextView.setTextColor(dynamicTextConfigUiConfig.getTextColor());
      myDynamicTextView.setTexture(dynamicTextConfigUiConfig.getTexture());
      myDynamicTextView.applyTextStyle();
    }

    emptyHook();
    return myDynamicTextView;
  }

  /**
   * Pauses only cell children; text views are not touched.
   */
  public void pauseCells() {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof StaticModelCellView) {
        StaticModelCellView staticModelCellView = (StaticModelCellView) child;
        staticModelCellView.pause();
      }
    }
  }

  /**
   * Calls onDelete on every cell whose layer id matches; it does not stop at the first match and
   * does not change modelCells.
   */
  public void deleteCell(String currentLayerId) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof StaticModelCellView) {
        StaticModelCellView staticModelCellView = (StaticModelCellView) child;
        IStaticElement staticElement = staticModelCellView.getStaticElement();
        if (Objects.equals(staticElement.getLayerId(), currentLayerId)) {
          staticModelCellView.onDelete();
        }
      }
    }
  }

  /**
   * Sets one picture as both source and target of the first matching cell and of every cell in its
   * image-reference list, resetting each one first. Nothing changes when the file is missing.
   */
  public void updateCellImage(String sourceLayerId, String imgPath) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof StaticModelCellView) {
        StaticModelCellView staticModelCellView = (StaticModelCellView) child;
        IStaticElement staticElement = staticModelCellView.getStaticElement();
        if (Objects.equals(staticElement.getLayerId(), sourceLayerId) && (new File(imgPath)).exists()) {
          resetCellState(staticModelCellView);
          staticElement.setLocalImageSrcPath(imgPath);
          staticElement.setLocalImageTargetPath(imgPath);
          List<String> imgTypeLayerIds = staticModelCellView.getImgTypeLayerIds();
          staticModelCellView.reloadElement(staticElement);

          for (String id : imgTypeLayerIds) {
            StaticModelCellView findCell = this.findCell(id);
            IStaticElement staticElement2 = findCell.getStaticElement();
            resetCellState(findCell);
            staticElement2.setLocalImageSrcPath(imgPath);
            staticElement2.setLocalImageTargetPath(imgPath);
            staticElement2.setEngineImgPath(null);
            findCell.reloadElement(staticElement2);
          }

          return;
        }
      }
    }

  }

  /**
   * Ids are "30" followed by the counter, skipping taken ones, e.g. counter 0 with "301" taken
   * gives "302". The id returned is recorded so it is never handed out twice.
   */
  public String nextUniqueId() {
    this.idCounter++;
    String nextId;
    for (nextId = "30" + idCounter; generatedIds.contains(nextId); nextId = "30" + idCounter) {
      idCounter++;
    }

    generatedIds.add(nextId);
    return nextId;
  }

  /**
   * Records the id as current only when a cell matches, but always notifies the listener, with a
   * null path when no cell matches.
   */
  public void selectCell(String layerId) {
    String imagePath = null;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof StaticModelCellView) {
        StaticModelCellView staticModelCellView = (StaticModelCellView) child;
        IStaticElement staticElement = staticModelCellView.getStaticElement();
        String id = staticElement.getLayerId();
        if (id.equals(layerId)) {
          imagePath = staticElement.getLocalImageSrcPath();
          currentElementId = layerId;
          break;
        }
      }
    }

    if (editUiListener != null) {
      editUiListener.onElementImageChanged(imagePath);
    }
  }

  /**
   * Unlike selectCell, this sets the id without checking any cell and reports the id instead of an
   * image path.
   */
  public void setSelectedElement(String layerId) {
    setCurrentElementId(layerId);
    if (editUiListener != null) {
      editUiListener.onElementSelected(layerId);
    }
  }

  /**
   * Returns the first text view with that layer id, or null.
   */
  public IDynamicTextView findDyTextView(String layerId) {
    int index = -1;
    for (int i = 0; i < dyTextViews.size(); i++) {
      if (dyTextViews.get(i).getLayerId().equals(layerId)) {
        index = i;
        break;
      }
    }
    if (index != -1) {
      return dyTextViews.get(index);
    }
    return null;
  }

  /**
   * Removes the first matching text view from the list and from the children, destroys it, and
   * frees its id in generatedIds.
   */
  public void removeDyText(String layerId) {
    int index = -1;
    for (int i = 0; i < dyTextViews.size(); i++) {
      if (dyTextViews.get(i).getLayerId().equals(layerId)) {
        index = i;
        break;
      }
    }
    if (index == -1) {
      return;
    }

    DynamicTextView view = (DynamicTextView) dyTextViews.remove(index);
    removeView(view);
    view.destroy();
    generatedIds.remove(layerId);
  }

  /**
   * Searches the children rather than modelCells and returns the first cell with that layer id;
   * cells without an element are skipped, and null means no match.
   */
  public StaticModelCellView findCell(String layerId) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof StaticModelCellView) {
        StaticModelCellView view = (StaticModelCellView) child;
        IStaticElement staticElement = view.getStaticElement();
        if (staticElement != null) {
          if (Objects.equals(staticElement.getLayerId(), layerId)) {
            return view;
          }
        }

      }
    }
    return null;
  }

  public String getBgMusicName() {
    return bgMusicName;
  }

  public String getBgMusicPath() {
    return bgMusicPath;
  }

  public String getCurrentElementId() {
    return currentElementId;
  }

  public List<IDynamicTextView> getDyTextViews() {
    return dyTextViews;
  }

  /**
   * Returns the first media element in stacking order, or null when there is none.
   */
  public String getFirstMediaViewId() {
    for (int i = 0; i < modelCells.size(); i++) {
      IStaticCellView view = modelCells.get(i);
      if (Objects.equals(view.getStaticElement().getType(), "media")) {
        return view.getLayerId();
      }
    }

    return null;
  }

  /**
   * Builds a new list each call, holding the cells whose view type is FLOAT.
   */
  public List<IStaticCellView> getFloatMediaCells() {
    List<IStaticCellView> list = new ArrayList<>();
    for (int i = 0; i < this.modelCells.size(); i++) {
      IStaticCellView view = this.modelCells.get(i);

      if (view.getViewType().equals(CellTypeEnum.FLOAT.getViewType())) {
        list.add(view);
      }
    }

    return list;
  }

  public float getLayoutVersion() {
    return layoutVersion;
  }

  /**
   * Returns the live list, so changes made by callers affect this view's state.
   */
  public List<IStaticCellView> getModelCells() {
    return modelCells;
  }

  public int getViewHeight() {
    return viewHeight;
  }

  public int getViewWidth() {
    return viewWidth;
  }

  /**
   * Deletes the cells linked to layerId for translation, except the cell itself: their layer
   * folders, modelCells entries, views and resources are removed. Afterwards the cell's
   * translation ids and views are cleared. Nothing happens when no cell has layerId.
   */
  public void removeTranslationCells(String layerId) {
    IStaticCellView staticCellView = this.findCell(layerId);
    if (staticCellView == null) {
      return;
    }
    List<String> tmpIds = staticCellView.getTranslationTypeLayerIds();
    List<String> temp = new ArrayList<>();

    for (int i = 0; i < tmpIds.size(); i++) {
      String tmpId = tmpIds.get(i);
      if (tmpId.equals(layerId)) {
        continue;
      }
      IStaticCellView tempStaticCellView = this.findCell(tmpId);

      if (tempStaticCellView == null) {
        continue;
      }

      // Ids are parsed as integers, so a non-numeric id throws NumberFormatException. Cells whose
      // id is 999 or more, or whose type is FLOAT, are removed.
      boolean assumption = Integer.parseInt(tmpId) >= 999;
      if (assumption || tempStaticCellView.getViewType().equals(CellTypeEnum.FLOAT.getViewType())) {
        FileUtils.delete(new File(tempStaticCellView.getRootPath() + "/" + tempStaticCellView.getLayer().getPath() + "/"));
        modelCells.remove(tempStaticCellView);
        removeView((View) tempStaticCellView);
        tempStaticCellView.destroy();
        temp.add(tmpId);
      }
    }

    staticCellView.getTranslationTypeLayerIds().clear();
    staticCellView.getTranslationTypeLayerViews().clear();
    tmpIds.removeAll(temp);
  }

  /**
   * Clicks that reach the root clear the selected state of every child.
   */
  @Override
  public void onClick(View v) {
    VibeLog.debug(TAG, "onClick");

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.setSelected(false);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

  }

  /**
   * Corrects this view's size to ComponentConfig.aspectRatio when w/h differs by more than 0.001:
   * width is kept and height derived, unless that height exceeds h, in which case height is kept
   * and width derived.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    VibeLog.debug(TAG, "onSizeChanged w=" + w + " h=" + h);

    int fnW = w;
    int fnH = h;
    if (Math.abs((float) w * 1.0F / (float) h - ComponentConfig.aspectRatio) > 0.001F) {

      VibeLog.debug(TAG, "change width height");
      ViewGroup.LayoutParams layoutParams = getLayoutParams();
      layoutParams.width = w;
      // Example with ratio 1.0: w=1920, h=1080 gives height 1920+0.5 truncated to 1920, which is
      // larger than 1080, so height becomes 1080 and width 1080.
      layoutParams.height = (int) ((float) w / ComponentConfig.aspectRatio + 0.5F);
      if (layoutParams.height > h) {
        layoutParams.height = h;
        layoutParams.width = (int) ((float) h * ComponentConfig.aspectRatio + 0.5F);
      }

      setLayoutParams(layoutParams);

      fnW = layoutParams.width;
      fnH = layoutParams.height;
    }

    // viewWidth and viewHeight store the size as reported, not the corrected one; cells built
    // later use these values.
    this.viewWidth = w;
    this.viewHeight = h;
    final int finalfnW = fnW;
    final int finalfnH = fnH;
    // Child params are reset in a posted task, after the current layout pass rather than during
    // it.
    post(new Runnable() {
      @Override
      public void run() {
        StaticModelRootView.this.updateChildConstraints(finalfnW, finalfnH);
      }
    });
    VibeLog.debug(TAG, "final fnW=" + finalfnW + " fnH=" + finalfnH);

  }

  public void setBgMusicName(String bgMusicName) {
    this.bgMusicName = bgMusicName;
  }

  public void setBgMusicPath(String bgMusicPath) {
    this.bgMusicPath = bgMusicPath;
  }

  public void setCurrentElementId(String currentElementId) {
    this.currentElementId = currentElementId;
  }

  public void setEditUIListener(EditUiListener editUIListener) {
    this.editUiListener = editUIListener;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public void setIsFromMyStory(boolean isFromMyStory) {
    this.isFromMyStory = isFromMyStory;
  }

  public void setLayoutVersion(float layoutVersion) {
    this.layoutVersion = layoutVersion;
  }

  public void setNeedDec(boolean needDec) {
    this.needDec = needDec;
  }

  public void setViewHeight(int viewHeight) {
    this.viewHeight = viewHeight;
    VibeLog.debug(TAG, "setViewHeight=" + viewHeight);
  }

  public void setViewWidth(int viewWidth) {
    this.viewWidth = viewWidth;
    VibeLog.debug(TAG, "setViewWidth=" + viewWidth);
  }

  /**
   * Callbacks to the hosting screen: selection by layer id, and the image path of the cell chosen
   * by a tap (possibly null).
   */
  public interface EditUiListener {
    void onElementSelected(String selectId);

    void onElementImageChanged(String currentImgPath);
  }
}
