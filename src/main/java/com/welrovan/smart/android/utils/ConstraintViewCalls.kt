/*
 * Gives static, one-line entry points for reading elevation from constraint layout helpers and for
 * setting outline behaviour on four of its widgets. Each method takes the target view first and
 * forwards one call to it without checks or extra state, so no call order is enforced. Overloads
 * that share a name are picked by the argument's declared type at compile time, not by its runtime
 * class.
 */
package com.welrovan.smart.android.utils

import android.view.ViewOutlineProvider
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.utils.widget.ImageFilterButton
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.utils.widget.MotionButton
import androidx.constraintlayout.utils.widget.MotionLabel
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.VirtualLayout

/** Static helpers that forward elevation and outline calls to constraint layout views. */
object ConstraintViewCalls {
    /**
     * Returns the view's base elevation, which excludes any translationZ; the ConstraintHelper and
     * VirtualLayout overloads below read the same value for their types.
     */
    @JvmStatic
    fun getElevation(layer: Layer): Float {
        return layer.getElevation()
    }

    @JvmStatic
    fun getElevation(view: ConstraintHelper): Float {
        return view.getElevation()
    }

    @JvmStatic
    fun getElevation(layout: VirtualLayout): Float {
        return layout.getElevation()
    }

    /**
     * Asks the view to rebuild its outline from its current provider, which is needed after
     * anything changes the shape that provider reports.
     */
    @JvmStatic
    fun invalidateOutline(imageFilterButton: ImageFilterButton) {
        imageFilterButton.invalidateOutline()
    }

    /**
     * A null provider leaves the view with no outline, so shadow casting and clipping to outline
     * then have nothing to use.
     */
    @JvmStatic
    fun setOutlineProvider(
        imageFilterButton: ImageFilterButton,
        outlineProvider: ViewOutlineProvider?
    ) {
        imageFilterButton.setOutlineProvider(outlineProvider)
    }

    /**
     * Clipping only takes effect when the provider supplies an outline that can clip; otherwise
     * the flag has no visible result.
     */
    @JvmStatic
    fun setClipToOutline(imageFilterButton: ImageFilterButton, clip: Boolean) {
        imageFilterButton.setClipToOutline(clip)
    }

    /**
     * Same forwarding as the ImageFilterButton overloads above, here for ImageFilterView.
     */
    @JvmStatic
    fun invalidateOutline(imageFilterView: ImageFilterView) {
        imageFilterView.invalidateOutline()
    }

    @JvmStatic
    fun setOutlineProvider(
        imageFilterView: ImageFilterView,
        outlineProvider: ViewOutlineProvider?
    ) {
        imageFilterView.setOutlineProvider(outlineProvider)
    }

    @JvmStatic
    fun setClipToOutline(imageFilterView: ImageFilterView, clip: Boolean) {
        imageFilterView.setClipToOutline(clip)
    }

    /**
     * MotionButton gets the same three outline forwarders as the image filter views.
     */
    @JvmStatic
    fun invalidateOutline(motionButton: MotionButton) {
        motionButton.invalidateOutline()
    }

    @JvmStatic
    fun setOutlineProvider(
        motionButton: MotionButton,
        outlineProvider: ViewOutlineProvider?
    ) {
        motionButton.setOutlineProvider(outlineProvider)
    }

    @JvmStatic
    fun setClipToOutline(motionButton: MotionButton, clip: Boolean) {
        motionButton.setClipToOutline(clip)
    }

    /**
     * MotionLabel repeats the same invalidate, provider and clip set.
     */
    @JvmStatic
    fun invalidateOutline(motionLabel: MotionLabel) {
        motionLabel.invalidateOutline()
    }

    @JvmStatic
    fun setOutlineProvider(
        motionLabel: MotionLabel,
        outlineProvider: ViewOutlineProvider?
    ) {
        motionLabel.setOutlineProvider(outlineProvider)
    }

    /**
     * The clip flag is stored on the label even when no outline exists yet, and applies once one
     * is set.
     */
    @JvmStatic
    fun setClipToOutline(motionLabel: MotionLabel, clip: Boolean) {
        motionLabel.setClipToOutline(clip)
    }
}
