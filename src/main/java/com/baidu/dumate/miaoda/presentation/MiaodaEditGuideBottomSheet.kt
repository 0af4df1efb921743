package com.baidu.dumate.miaoda.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.dumate.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The usage guide the file menu and the share sheet open for a mini-app ("learn to embed"). */
class MiaodaEditGuideBottomSheet : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.miaoda_edit_guide_bottom_sheet, container, false)
}
