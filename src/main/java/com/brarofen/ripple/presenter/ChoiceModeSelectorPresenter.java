/*
 * Keeps the choice and normal panels in step with the page's mode controller. bind registers a
 * listener that reruns changeStatus on any mode change, and on selection changes that name this
 * item. unbind removes that listener. The item is identified by its package name, falling back to
 * its id string when the package name is empty.
 */
package com.brarofen.ripple.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.ripple_framework.ModeController;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

/**
 * <pre>
 * ChoiceModeSelectorPresenter 用以控制choice模式下的选择选项和正常模式下内容的切换
 * 
 * 当item不在choice模式中或不可选时，panel_choice为gone，panel_normal为visible
 * 
 * 当item处于choice模式中且可选时，隐藏panel_normal使其为gone，choice模式的view panel_choice则为visible，
 * 其为CompoundButton时按选中状态check，为ImageView时按选中状态切换为选中或未选中图片
 * </pre>
 */
public class ChoiceModeSelectorPresenter extends BasePresenter {

  /**
   * Holds the instance added in bind so unbind removes exactly that listener.
   */
  private ModeController.Listener listener;

  @Override
  protected void bind(Model data) {
    ModeController controller = getController();
    // With no page or controller nothing runs, and both panels keep their layout state.
    if (controller != null) {
      listener = new ModeController.Listener() {
        @Override
        public void modeChanged(boolean isInChoiceMode) {
          changeStatus();
        }

        @Override
        public void itemChanged(String idString, boolean selected) {
          // Selection changes for other items are ignored, so each row updates only itself.
          if (idString.equals(getModelId())) {
            changeStatus();
          }
        }

      };
      controller.addListener(listener);
      // The listener fires only on later changes, so the current state is applied at once.
      changeStatus();
    }
  }

  @Override
  public void unbind() {
    super.unbind();
    ModeController controller = getController();
    if (listener != null && controller != null) {
      controller.removeListener(listener);
    }
    listener = null;
  }

  private void changeStatus() {
    ModeController controller = getController();
    if (controller != null) {
      // The choice panel appears only when the page is in choice mode and this model is choosable.
      // Otherwise the normal panel is shown.
      if (controller.isInChoiceMode() && model().isChoosable()) {
        helper().id(R.id.panel_choice).visible();
        helper().id(R.id.panel_normal).gone();

        View choice = view().findViewById(R.id.panel_choice);
        if (choice != null) {
          // A CompoundButton is checked and an ImageView switches drawables. Any other view type
          // only gets its visibility switched.
          if (choice instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) choice;
            button.setChecked(controller.isSelected(getModelId()));
          } else if (choice instanceof ImageView) {
            ImageView imageView = (ImageView) choice;
            imageView.setImageResource(controller.isSelected(getModelId()) ? R.drawable.checkbox_selected: R.drawable.checkbox_unselected);
          }
        }
      } else {
        helper().id(R.id.panel_choice).gone();
        helper().id(R.id.panel_normal).visible();
      }
    }
  }

  private ModeController getController() {
    return page() == null ? null : page().getModeController();
  }

  private String getModelId() {
    // This id must match the ids the controller uses in itemChanged and isSelected.
    return TextUtils.isEmpty(model().getPackageName()) ? model().getIdString() : model().getPackageName();
  }

}
