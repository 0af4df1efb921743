/*
 * Supplies CreationExtras for an activity's ViewModels as a no-argument function object.
 */
package com.baidu.dumate.activity.debug

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Activity的CreationExtras提供者
 */
internal class ActivityCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    
    /**
     * A producer that was passed in takes priority; when the producer is null, the activity's
     * default extras are returned.
     */
    override fun invoke(): CreationExtras = 
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
