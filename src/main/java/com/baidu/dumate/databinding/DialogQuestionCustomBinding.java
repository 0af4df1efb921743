/*
 * Gives typed access to the close button, confirm text, input field and title of the
 * dialog_question_custom layout. The inflate overloads build the view tree and pass its root to
 * bind. bind looks up each child by id and either builds the binding or throws, naming the first
 * missing id. The references are final and set once by the constructor.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class DialogQuestionCustomBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView questionCustomClose;

  @NonNull
  public final TextView questionCustomConfirm;

  @NonNull
  public final EditText questionCustomInput;

  @NonNull
  public final TextView questionCustomTitle;

  public DialogQuestionCustomBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView questionCustomClose, @NonNull TextView questionCustomConfirm,
      @NonNull EditText questionCustomInput, @NonNull TextView questionCustomTitle) {
    this.rootView = rootView;
    this.questionCustomClose = questionCustomClose;
    this.questionCustomConfirm = questionCustomConfirm;
    this.questionCustomInput = questionCustomInput;
    this.questionCustomTitle = questionCustomTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQuestionCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuestionCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself; when attachToParent is true,
    // parent must be non-null because addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_question_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuestionCustomBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in the order close, confirm, input, title, and the error names the earliest
      // one absent: with both close and title missing it reports question_custom_close.
      id = R.id.question_custom_close;
      AppCompatImageView questionCustomClose = ViewBindings.findChildViewById(rootView, id);
      if (questionCustomClose == null) {
        break missingId;
      }

      id = R.id.question_custom_confirm;
      TextView questionCustomConfirm = ViewBindings.findChildViewById(rootView, id);
      if (questionCustomConfirm == null) {
        break missingId;
      }

      id = R.id.question_custom_input;
      EditText questionCustomInput = ViewBindings.findChildViewById(rootView, id);
      if (questionCustomInput == null) {
        break missingId;
      }

      id = R.id.question_custom_title;
      TextView questionCustomTitle = ViewBindings.findChildViewById(rootView, id);
      if (questionCustomTitle == null) {
        break missingId;
      }

      // All four children were found; the cast requires the layout root to be a LinearLayout.
      return new DialogQuestionCustomBinding((LinearLayout) rootView, questionCustomClose,
          questionCustomConfirm, questionCustomInput, questionCustomTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
