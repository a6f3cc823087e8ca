// Stand-in for the AppIntro library (com.github.appintro, not served here): an activity that shows
// the added slide fragments one at a time above a bar with Skip, a dot indicator, Next and Done.
// The layout is built in code; the bar's views carry the tags "skip", "indicator", "next", "done".
package com.github.appintro

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

open class AppIntro : AppCompatActivity() {
    private val slides = ArrayList<Fragment>()
    private var current = 0
    private var indicatorEnabled = true
    private var selectedColor = 0xFF444444.toInt()
    private var unselectedColor = 0xFFBBBBBB.toInt()
    private var skipColor: Int? = null
    private var doneColor: Int? = null
    private var nextColor: Int? = null
    private var skip: Button? = null // null until onCreate has built the layout
    private var next: Button? = null
    private var done: Button? = null
    private var indicator: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = savedInstanceState?.getInt(KEY_CURRENT) ?: 0
        val container = FrameLayout(this).apply { id = CONTAINER_ID }
        skip = button("Skip", "skip") { onSkipPressed(slides.getOrNull(current)) }
        // Slides change only through this button here, with no swiping, unlike AppIntro, whose
        // pager also moves on a swipe.
        next = button("Next", "next") { if (current < slides.size - 1) showSlide(current + 1) }
        done = button("Done", "done") { onDonePressed(slides.getOrNull(current)) }
        indicator = TextView(this).apply { tag = "indicator"; gravity = Gravity.CENTER; textSize = 18f }
        val bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(skip)
            addView(indicator, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(next)
            addView(done)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        })
        if (current in slides.indices) showSlide(current) else refresh()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CURRENT, current)
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        if (slides.size - 1 == current) showSlide(current) else refresh()
    }

    fun setIndicatorEnabled(indicatorEnabled: Boolean) {
        this.indicatorEnabled = indicatorEnabled
        refresh()
    }

    fun setIndicatorColor(selectedIndicatorColor: Int, unselectedIndicatorColor: Int) {
        selectedColor = selectedIndicatorColor
        unselectedColor = unselectedIndicatorColor
        refresh()
    }

    fun setColorSkipButton(color: Int) { skipColor = color; refresh() }

    fun setColorDoneText(color: Int) { doneColor = color; refresh() }

    fun setNextArrowColor(color: Int) { nextColor = color; refresh() }

    /** Called by the Skip button with the slide on screen. */
    open fun onSkipPressed(currentFragment: Fragment?) {}

    /** Called by the Done button (last slide only) with the slide on screen. */
    open fun onDonePressed(currentFragment: Fragment?) {}

    private fun button(text: String, tag: String, onClick: () -> Unit) = Button(this).apply {
        this.text = text
        this.tag = tag
        setOnClickListener { onClick() }
    }

    private fun showSlide(index: Int) {
        current = index
        if (skip != null) {
            // Allowing state loss: a slide may be added after finish() or after the state was saved.
            supportFragmentManager.beginTransaction().replace(CONTAINER_ID, slides[index]).commitAllowingStateLoss()
        }
        refresh()
    }

    private fun refresh() {
        val last = current >= slides.size - 1
        skip?.apply { visibility = if (last) View.GONE else View.VISIBLE; skipColor?.let { setTextColor(it) } }
        next?.apply { visibility = if (last) View.GONE else View.VISIBLE; nextColor?.let { setTextColor(it) } }
        done?.apply { visibility = if (last) View.VISIBLE else View.GONE; doneColor?.let { setTextColor(it) } }
        indicator?.apply {
            visibility = if (indicatorEnabled) View.VISIBLE else View.INVISIBLE
            val dots = SpannableStringBuilder()
            for (i in slides.indices) {
                if (i > 0) dots.append(' ')
                dots.append(if (i == current) "●" else "○")
                val color = if (i == current) selectedColor else unselectedColor
                dots.setSpan(ForegroundColorSpan(color), dots.length - 1, dots.length, 0)
            }
            text = dots
            contentDescription = "${current + 1}/${slides.size}"
        }
    }

    private companion object {
        const val CONTAINER_ID = 0x00AB1E01
        const val KEY_CURRENT = "appintro_current_slide"
    }
}

/** A slide that inflates the given layout. */
class AppIntroCustomLayoutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(requireArguments().getInt(ARG_LAYOUT), container, false)

    companion object {
        private const val ARG_LAYOUT = "layoutRes"

        @JvmStatic
        fun newInstance(layoutRes: Int) = AppIntroCustomLayoutFragment().apply {
            arguments = Bundle().apply { putInt(ARG_LAYOUT, layoutRes) }
        }
    }
}
