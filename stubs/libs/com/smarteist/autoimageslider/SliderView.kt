// Stand-in for the AutoImageSlider library (com.smarteist.autoimageslider, not served here): a
// FrameLayout that shows one page of its SliderViewAdapter at a time (the page's itemView is its only
// child), re-renders on notifyDataSetChanged, and after startAutoCycle moves to the next page every
// setScrollTimeInSec seconds while attached to a window, wrapping around.
package com.smarteist.autoimageslider

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> {
    private val observers = ArrayList<() -> Unit>()

    abstract fun onCreateViewHolder(parent: ViewGroup?): VH

    abstract fun onBindViewHolder(viewHolder: VH, position: Int)

    abstract fun getCount(): Int

    fun notifyDataSetChanged() = observers.toList().forEach { it() }

    internal fun observe(observer: () -> Unit) = observers.add(observer)

    internal fun unobserve(observer: () -> Unit) = observers.remove(observer)

    internal fun pageView(parent: ViewGroup, position: Int): View {
        val holder = onCreateViewHolder(parent)
        onBindViewHolder(holder, position)
        return holder.itemView
    }

    open class ViewHolder(val itemView: View)
}

class SliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val onChanged: () -> Unit = { render() }
    private var page = 0
    private var scrollTimeMs = 2000L
    private var autoCycle = false
    private val tick = object : Runnable {
        override fun run() {
            val count = sliderAdapter?.getCount() ?: 0
            if (count > 0) currentPagePosition = (page + 1) % count
            mainHandler.postDelayed(this, scrollTimeMs)
        }
    }

    // Its JVM setter is renamed so that setSliderAdapter below can exist too.
    @set:JvmName("assignSliderAdapter")
    var sliderAdapter: SliderViewAdapter<*>? = null
        set(value) {
            field?.unobserve(onChanged)
            field = value
            value?.observe(onChanged)
            currentPagePosition = 0
        }

    /** The index of the page on screen; setting it shows that page. */
    var currentPagePosition: Int
        get() = page
        set(value) { page = value; render() }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) { sliderAdapter = adapter }

    fun setScrollTimeInSec(time: Int) {
        scrollTimeMs = time * 1000L
        if (autoCycle) schedule()
    }

    fun startAutoCycle() { autoCycle = true; schedule() }

    private fun schedule() {
        mainHandler.removeCallbacks(tick)
        if (autoCycle && isAttachedToWindow) mainHandler.postDelayed(tick, scrollTimeMs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        mainHandler.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    private fun render() {
        removeAllViews()
        val adapter = sliderAdapter ?: return
        val count = adapter.getCount()
        if (page !in 0 until count) page = 0
        if (count == 0) return
        val view = adapter.pageView(this, page)
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view)
    }
}
