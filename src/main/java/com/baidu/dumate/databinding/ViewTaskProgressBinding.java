/*
 * Binds the view_task_progress layout to typed fields for its header, counter, title, spinner,
 * chevron and scrolling list. inflate fills a parent supplied by the caller, then runs bind on
 * that same parent, so the parent becomes the binding's root. bind looks up seven child views in a
 * fixed order. It either returns a binding holding all of them or throws an exception naming the
 * first one that is absent.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class ViewTaskProgressBinding implements ViewBinding {
  /**
   * Holds the parent passed to inflate, or the view given to bind. The layout's views are looked
   * up beneath it rather than being it.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView taskProgressChevron;

  @NonNull
  public final TextView taskProgressCounter;

  @NonNull
  public final ConstraintLayout taskProgressHeader;

  @NonNull
  public final ScrollView taskProgressListContainer;

  @NonNull
  public final LinearLayout taskProgressListLayout;

  @NonNull
  public final ImageView taskProgressSpinner;

  @NonNull
  public final TextView taskProgressTitle;

  public ViewTaskProgressBinding(@NonNull View rootView,
      @NonNull ImageView taskProgressChevron, @NonNull TextView taskProgressCounter,
      @NonNull ConstraintLayout taskProgressHeader, @NonNull ScrollView taskProgressListContainer,
      @NonNull LinearLayout taskProgressListLayout, @NonNull ImageView taskProgressSpinner,
      @NonNull TextView taskProgressTitle) {
    this.rootView = rootView;
    this.taskProgressChevron = taskProgressChevron;
    this.taskProgressCounter = taskProgressCounter;
    this.taskProgressHeader = taskProgressHeader;
    this.taskProgressListContainer = taskProgressListContainer;
    this.taskProgressListLayout = taskProgressListLayout;
    this.taskProgressSpinner = taskProgressSpinner;
    this.taskProgressTitle = taskProgressTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTaskProgressBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked first, so a null parent fails with the message "parent" before any inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing parent as root attaches the inflated views to it. The returned view is ignored
    // because bind searches parent itself.
    inflater.inflate(R.layout.view_task_progress, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTaskProgressBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being looked up, so the exception after the block names the exact
    // view that was missing.
    missingId: {
      // Lookups run in this order and stop at the first null. If the spinner is absent, the
      // chevron through the list layout are found, id is left at task_progress_spinner, and the
      // title is never searched.
      id = R.id.task_progress_chevron;
      ImageView taskProgressChevron = ViewBindings.findChildViewById(rootView, R.id.task_progress_chevron);
      if (taskProgressChevron == null) {
        break missingId;
      }

      id = R.id.task_progress_counter;
      TextView taskProgressCounter = ViewBindings.findChildViewById(rootView, R.id.task_progress_counter);
      if (taskProgressCounter == null) {
        break missingId;
      }

      id = R.id.task_progress_header;
      ConstraintLayout taskProgressHeader = ViewBindings.findChildViewById(rootView, R.id.task_progress_header);
      if (taskProgressHeader == null) {
        break missingId;
      }

      id = R.id.task_progress_list_container;
      ScrollView taskProgressListContainer = ViewBindings.findChildViewById(rootView, R.id.task_progress_list_container);
      if (taskProgressListContainer == null) {
        break missingId;
      }

      id = R.id.task_progress_list_layout;
      LinearLayout taskProgressListLayout = ViewBindings.findChildViewById(rootView, R.id.task_progress_list_layout);
      if (taskProgressListLayout == null) {
        break missingId;
      }

      id = R.id.task_progress_spinner;
      ImageView taskProgressSpinner = ViewBindings.findChildViewById(rootView, R.id.task_progress_spinner);
      if (taskProgressSpinner == null) {
        break missingId;
      }

      id = R.id.task_progress_title;
      TextView taskProgressTitle = ViewBindings.findChildViewById(rootView, R.id.task_progress_title);
      if (taskProgressTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The views are passed in the same order as the
      // constructor's parameters.
      return new ViewTaskProgressBinding(rootView, taskProgressChevron, taskProgressCounter,
          taskProgressHeader, taskProgressListContainer, taskProgressListLayout,
          taskProgressSpinner, taskProgressTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // the resource name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
