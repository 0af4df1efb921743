/*
 * Gives typed access to the views of the dialog_question layout. inflate builds the view tree from
 * that layout, attaches it to the parent only when asked, and passes its root to bind. bind looks
 * up each required child by id in a fixed order. It either builds the binding or throws, naming
 * the first id it could not find. Every reference is a final field set once by the constructor,
 * and getRoot hands back the root LinearLayout.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class DialogQuestionBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the view it is given to LinearLayout, so the layout's
   * root must be one.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Space questionButtonSpacer;

  @NonNull
  public final AppCompatImageView questionClose;

  @NonNull
  public final LinearLayout questionCustom;

  @NonNull
  public final AppCompatImageView questionCustomCheckbox;

  @NonNull
  public final AppCompatImageView questionCustomEditIcon;

  @NonNull
  public final TextView questionCustomLabel;

  @NonNull
  public final TextView questionNext;

  @NonNull
  public final AppCompatImageView questionNextPage;

  @NonNull
  public final LinearLayout questionOptions;

  @NonNull
  public final AppCompatImageView questionPrevious;

  @NonNull
  public final ConstraintLayout questionProgress;

  @NonNull
  public final TextView questionProgressCurrent;

  @NonNull
  public final ScrollView questionScroll;

  @NonNull
  public final TextView questionSkip;

  @NonNull
  public final TextView questionTitle;

  /**
   * Stores each reference as given, with no checks of its own; bind is the path that proves every
   * child exists before calling this.
   */
  public DialogQuestionBinding(@NonNull LinearLayout rootView, @NonNull Space questionButtonSpacer,
      @NonNull AppCompatImageView questionClose, @NonNull LinearLayout questionCustom,
      @NonNull AppCompatImageView questionCustomCheckbox,
      @NonNull AppCompatImageView questionCustomEditIcon, @NonNull TextView questionCustomLabel,
      @NonNull TextView questionNext, @NonNull AppCompatImageView questionNextPage,
      @NonNull LinearLayout questionOptions, @NonNull AppCompatImageView questionPrevious,
      @NonNull ConstraintLayout questionProgress, @NonNull TextView questionProgressCurrent,
      @NonNull ScrollView questionScroll, @NonNull TextView questionSkip,
      @NonNull TextView questionTitle) {
    this.rootView = rootView;
    this.questionButtonSpacer = questionButtonSpacer;
    this.questionClose = questionClose;
    this.questionCustom = questionCustom;
    this.questionCustomCheckbox = questionCustomCheckbox;
    this.questionCustomEditIcon = questionCustomEditIcon;
    this.questionCustomLabel = questionCustomLabel;
    this.questionNext = questionNext;
    this.questionNextPage = questionNextPage;
    this.questionOptions = questionOptions;
    this.questionPrevious = questionPrevious;
    this.questionProgress = questionProgress;
    this.questionProgressCurrent = questionProgressCurrent;
    this.questionScroll = questionScroll;
    this.questionSkip = questionSkip;
    this.questionTitle = questionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it; with
   * false, parent may be null and the root stays detached. A non-null parent is still handed to
   * the inflater, which uses it to build the root's layout parameters.
   */
  @NonNull
  public static DialogQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than the parent, which
    // is what bind needs; attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches the descendants of rootView for the id. The checks run in a fixed order,
   * so when several views are absent the error names the earliest one. For example, if
   * question_close and question_next are both missing, the message reports question_close, since
   * it is checked second, right after question_button_spacer.
   */
  @NonNull
  public static DialogQuestionBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block with its id kept for the error message.
    int id;
    // The labeled block lets every failed lookup jump straight to the error code after it while id
    // still holds the failing id; the success path returns from inside and never reaches that
    // code.
    missingId: {
      id = R.id.question_button_spacer;
      Space questionButtonSpacer = ViewBindings.findChildViewById(rootView, id);
      if (questionButtonSpacer == null) {
        break missingId;
      }

      id = R.id.question_close;
      AppCompatImageView questionClose = ViewBindings.findChildViewById(rootView, id);
      if (questionClose == null) {
        break missingId;
      }

      id = R.id.question_custom;
      LinearLayout questionCustom = ViewBindings.findChildViewById(rootView, id);
      if (questionCustom == null) {
        break missingId;
      }

      id = R.id.question_custom_checkbox;
      AppCompatImageView questionCustomCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (questionCustomCheckbox == null) {
        break missingId;
      }

      id = R.id.question_custom_edit_icon;
      AppCompatImageView questionCustomEditIcon = ViewBindings.findChildViewById(rootView, id);
      if (questionCustomEditIcon == null) {
        break missingId;
      }

      id = R.id.question_custom_label;
      TextView questionCustomLabel = ViewBindings.findChildViewById(rootView, id);
      if (questionCustomLabel == null) {
        break missingId;
      }

      id = R.id.question_next;
      TextView questionNext = ViewBindings.findChildViewById(rootView, id);
      if (questionNext == null) {
        break missingId;
      }

      id = R.id.question_next_page;
      AppCompatImageView questionNextPage = ViewBindings.findChildViewById(rootView, id);
      if (questionNextPage == null) {
        break missingId;
      }

      id = R.id.question_options;
      LinearLayout questionOptions = ViewBindings.findChildViewById(rootView, id);
      if (questionOptions == null) {
        break missingId;
      }

      id = R.id.question_previous;
      AppCompatImageView questionPrevious = ViewBindings.findChildViewById(rootView, id);
      if (questionPrevious == null) {
        break missingId;
      }

      id = R.id.question_progress;
      ConstraintLayout questionProgress = ViewBindings.findChildViewById(rootView, id);
      if (questionProgress == null) {
        break missingId;
      }

      id = R.id.question_progress_current;
      TextView questionProgressCurrent = ViewBindings.findChildViewById(rootView, id);
      if (questionProgressCurrent == null) {
        break missingId;
      }

      id = R.id.question_scroll;
      ScrollView questionScroll = ViewBindings.findChildViewById(rootView, id);
      if (questionScroll == null) {
        break missingId;
      }

      id = R.id.question_skip;
      TextView questionSkip = ViewBindings.findChildViewById(rootView, id);
      if (questionSkip == null) {
        break missingId;
      }

      id = R.id.question_title;
      TextView questionTitle = ViewBindings.findChildViewById(rootView, id);
      if (questionTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException if the
      // root view is not a LinearLayout.
      return new DialogQuestionBinding((LinearLayout) rootView, questionButtonSpacer, questionClose,
          questionCustom, questionCustomCheckbox, questionCustomEditIcon, questionCustomLabel,
          questionNext, questionNextPage, questionOptions, questionPrevious, questionProgress,
          questionProgressCurrent, questionScroll, questionSkip, questionTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so callers that want to handle it must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
