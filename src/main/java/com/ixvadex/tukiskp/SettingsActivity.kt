/*
 * Builds a fertilizer-setting screen from a profile that is saved as JSON in the default shared
 * preferences. onCreate fills two lookup tables of Variator pairs and a 24-row Data table, then
 * attaches text watchers to the mass, norma, variator and control fields. Every recalculation
 * follows the same path. It computes a raw revolution value and snaps it to the nearest Data row,
 * which gives the stars and gears. It then reverses the formula to get a norma that the table can
 * reach, and scales that by the selected zazor multiplier. ratioPosition and zazorPosition select
 * rows of the two tables and feed every recalculation. A debounced subject warns when the raw
 * value falls outside the table's range. The dialog callback updates the coefficient and then
 * writes the control field, and that write starts a recalculation.
 */
package com.ixvadex.tukiskp

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_settings.*
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Acts as the dialog's listener, so NaveskaDialogFragment can report a new coefficient and norma
 * back through onChangeKoeffAndNorma.
 */
class SettingsActivity : BaseActivity(),
    NaveskaDialogFragment.NoticeDialogListener {

    /**
     * Assigned at the start of onCreate. Any earlier read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sPref: SharedPreferences

    /**
     * Holds 57 entries once variatorValues has run, so a valid index lies in 0..56.
     */
    val variatorList = mutableListOf<Variator>()
    /**
     * Norma recomputed from the chosen table row on each recalculation. It stays 0 until the first
     * recalculation succeeds, and the control field's click handler opens the dialog only when it
     * is above 0.
     */
    var defaultRaschetnaNorma = 0.0
    private var kefUdobrenii = 0.0
    /**
     * Indexes variatorList. The default 28 selects Variator(8.0, 0.1467890), and the value must
     * stay within 0..56.
     */
    var ratioPosition = 28 //defaul
    /**
     * Indexes zazorClapanaList. The default 4 selects Variator(8.0, 1.0), so at startup the
     * corrected norma equals the computed one. The value must stay within 0..8.
     */
    var zazorPosition = 4 //default
    /**
     * Always equals kefUdobrenii * 0.2312. It is set in onCreate before any watcher is attached,
     * and again in onChangeKoeffAndNorma. Every revolution formula divides by it.
     */
    private var obemKatushki = 0.0
    /**
     * Holds the last raw revolution value from before it was snapped to a table row.
     */
    private var oborotiKatushki = 0.0
    /**
     * Filled once by dataMath. For positive inputs its rows come out in ascending oborotiKatushki
     * order, and the range check in the subject relies on that order.
     */
    private val dataList = mutableListOf<Data>()
    /**
     * Holds 9 entries for zazor values 4 to 12. Each ratio is the multiplier applied to the
     * computed norma.
     */
    val zazorClapanaList = mutableListOf<Variator>()

    /**
     * Created with the looper of the thread that constructs the activity.
     */
    val handlerTouch = Handler()

    val handlerReqursia = Handler()

    /**
     * Every recalculation pushes its raw revolution value here. The pipeline below reads it after
     * a pause in input.
     */
    private val subject = PublishSubject.create<Double>()
    /**
     * Holds the subject subscription, which is disposed in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Looks up R.id.root, so it only finds the view once setContentView has run.
     */
    override fun getRootView(): View {
        return findViewById(R.id.root)
    }

    /**
     * A displayed value paired with the multiplier used in calculations. Both the variator table
     * and the zazor table use this type.
     */
    data class Variator(
        val value: Double,
        val ratio: Double
    )

    /**
     * One gear combination. It stores the profile's input value, the resulting revolution value
     * and the star and gear counts to show. The all-zero defaults let nearest start from an empty
     * row.
     */
    data class Data(
        val oborotiRyk: Int = 0,
        val oborotiKatushki: Double = 0.0,
        val star: Int = 0,
        val gearDown: Int = 0,
        val gearTop: Int = 0
    )


    /**
     * Order matters here. The tables must be filled before the index reads that set the text, and
     * obemKatushki must be set before any watcher can run its formula.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        sPref = PreferenceManager.getDefaultSharedPreferences(this)
        /**
         * When the key is missing, the empty default string makes Gson return null, and the
         * property reads below then throw, so a saved profile must already exist.
         */
        val profile = Gson().fromJson<Profile>(
            sPref.getString("profile", "")!!,
            object : TypeToken<Profile>() {}.type
        )

        /**
         * Rounds the width to one decimal place. For example, 2.36 becomes 23.6, then Math.round
         * gives 24, and dividing by 10.0 gives 2.4.
         */
        titleTextView.text = profile.name + " - " + Math.round(profile.width * 10.0) / 10.0 + " - " + profile.diameter

        variatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sampleTextView.textSize)

        /**
         * Both tables must be filled before the view text is set from them.
         */
        zazorClapana()
        variatorValues()

        /**
         * Posted to run on a later turn of the main looper, after onCreate returns. It copies
         * pixel sizes from the two sample views, so all inputs and titles match them.
         */
        Handler().post {
            tukiMassEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sampleTextView.textSize)
            normaVisevaEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sampleTextView.textSize)
            ctrlNaveskaEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sampleTextView.textSize)
            titleTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextView6.textSize)
            titleTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextView6.textSize)
            titleTextView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextView6.textSize)
            titileTextView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextView6.textSize)
            titleTextView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextView6.textSize)
        }

        /**
         * Each adjust button gets a runnable built with this activity, and a touch listener that
         * is given both the activity and that runnable.
         */
        val zazorDownRunnable = ZazorDownRunnable(this)


        /**
         * debounce emits only after a full second with no new value. A fast sequence of edits
         * therefore shows at most one warning, based on the last value.
         */
        subject
            .debounce(1, TimeUnit.SECONDS)
            .doOnNext {
                // Because dataList is ascending, its last row is the maximum and row 0 is the
                // minimum. A raw value outside that span cannot be matched exactly by any gear
                // combination. The list must not be empty when a value arrives, or these index
                // reads throw.
                if (it > dataList[dataList.lastIndex].oborotiKatushki) root.showSnackBar("Ограничение передач - уменьшите норму")
                if (it < dataList[0].oborotiKatushki) root.showSnackBar("Ограничение передач - увеличьте норму")
            }
            .subscribe()
            .addTo(compositeDisposable)

        val zazorDownTouchListener = ZazorDownTouchListener(this, zazorDownRunnable)

        zazorDownButton.setOnTouchListener(zazorDownTouchListener)

        val zazorUpRunnable = ZazorUpRunnable(this)

        val zazorUpTouchListener = ZazorUpTouchListener(this, zazorUpRunnable)

        zazorUpButton.setOnTouchListener(zazorUpTouchListener)
        val variatorDownRunnable = VariatorDownRunnable(this)
        val variatorUpRunnable = VariatorUpRunnable(this)
        val variatordDownTouchListener = VariatorDownTouchListener(this, variatorDownRunnable)
        val variatorUpTouchListener = VariatorUpTouchListener(this, variatorUpRunnable)

        variatorDownButton.setOnTouchListener(variatordDownTouchListener)
        variatorUpButton.setOnTouchListener(variatorUpTouchListener)
        val normaVisevaDownRunnable = NormaVisevaDownRunnable(this)
        val normaVisevaUpRunnable = NormaVisevaUpRunnable(this)
        val normaVisevaDownTouchListener = NormaVisevaDownTouchListener(this, normaVisevaDownRunnable)
        val normaVisevaUpTouchListener = NormaVisevaUpTouchListener(this, normaVisevaUpRunnable)

        normaVisevaDownButton.setOnTouchListener(normaVisevaDownTouchListener)
        normaVisevaUpButton.setOnTouchListener(normaVisevaUpTouchListener)

        /**
         * This text is set before the variator watcher is attached, so it does not start a
         * calculation.
         */
        variatorTextView.text = variatorList[ratioPosition].value.toString()
        zazorTextView.text = zazorClapanaList[zazorPosition].value.toString()

        /**
         * let runs even when extras is null. In that case it is null, and the else branch builds
         * the table from profile.corn with coefficient 19. Only the string "травы" selects
         * profile.grass with 12.
         */
        intent.extras?.getString("type").let {
            if (it == "травы") {
                titleText.text = getString(R.string.grass_name)
                dataMath(profile.grass, 12)
            } else {
                titleText.text = getString(R.string.crow_name)
                dataMath(profile.corn, 19)
            }
        }

        /**
         * Fades from transparent to opaque over 200 ms, then plays twice more in reverse order.
         * That makes three passes, about 600 ms of blinking.
         */
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 200 //You can manage the blinking time with this parameter
        anim.repeatCount = 2
        anim.repeatMode = Animation.REVERSE

        /**
         * Blinks only when the text really changes. A recalculation that sets the same gear again
         * leaves the view still.
         */
        topGearTextView.addTextChangedListener(object : TextWatcherCalss() {
            private var lastValue = ""
            override fun afterTextChanged(s: Editable?) {
                s?.apply {

                    topGearTextView.apply {
                        if (lastValue != s.toString()) startAnimation(anim)
                    }
                    lastValue = s.toString()
                }
            }
        })

        /**
         * Follows the same rule as the top gear watcher, but implements TextWatcher directly
         * instead of extending TextWatcherCalss.
         */
        bottomGearTextView.addTextChangedListener(object : TextWatcher {
            private var lastValue = ""
            override fun afterTextChanged(s: Editable?) {
                s?.apply {

                    bottomGearTextView.apply {
                        if (lastValue != s.toString()) startAnimation(anim)
                    }
                    lastValue = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        starsTextView.addTextChangedListener(object : TextWatcher {
            private var lastValue = ""
            override fun afterTextChanged(s: Editable?) {
                s?.apply {

                    starsTextView.apply {
                        if (lastValue != s.toString()) startAnimation(anim)
                    }
                    lastValue = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        if (sPref.contains("keffUdobr")) {
            sPref.getString("keffUdobr", null).apply {
                kefUdobrenii = this!!.toDouble()
                obemKatushki = kefUdobrenii * 0.2312
            }
        } else {
            kefUdobrenii = 1.0
            obemKatushki = 0.2312
        }


        /**
         * Fires whenever the adjust runnables or other code write a new variator value. It
         * recalculates with the current ratioPosition.
         */
        variatorTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                when {
                    // Calculation runs only when norma and variator are non-empty and mass is a
                    // number. Otherwise, the revolution count and its title are hidden.
                    normaVisevaEditText.text!!.isEmpty() || s.isEmpty() || tukiMassEditText.text.toString().toDoubleOrNull() == null -> {
                        oborotiCountTextView.visibility = View.GONE
                        oborotiCountTitleTextView.visibility = View.GONE
                    }
                    else -> {

                        // Computes norma / variator ratio / (mass / 1000) / obemKatushki. For
                        // example, norma 200 at position 28 (0.146789) with mass 1000 and
                        // coefficient 1.0 gives 200 / 0.146789 = 1362.5, then / 1.0, then / 0.2312
                        // ≈ 5893.
                        val rykVNormol = (normaVisevaEditText.text.toString()
                            .toDouble() / variatorList[ratioPosition].ratio) / (tukiMassEditText.text.toString()
                            .toDouble() / 1000.0) / obemKatushki
                        oborotiKatushki = rykVNormol

                        subject.onNext(rykVNormol)

                        // The raw value is truncated to Int before matching, so 5893.9 is compared
                        // as 5893.
                        nearest(rykVNormol.toInt(), dataList).also {
                            starsTextView.text = it.star.toString()
                            topGearTextView.text = it.gearTop.toString()
                            bottomGearTextView.text = it.gearDown.toString()

                            // Reverses the formula using the chosen row's revolution value instead
                            // of the raw one. The result is the norma that this gear combination
                            // actually delivers, and it equals the entered norma only when the row
                            // matches exactly.
                            defaultRaschetnaNorma =
                                (it.oborotiKatushki * (variatorList[ratioPosition].ratio) * (tukiMassEditText.text.toString().toDouble() / 1000.0) * obemKatushki)
                            // Scales the norma by the zazor multiplier and rounds it. For example,
                            // 200 at position 0 becomes 200 × 0.921658986 = 184.33, which rounds
                            // to 184.
                            korrectNormaTextView.text =
                                Math.round(defaultRaschetnaNorma * zazorClapanaList[zazorPosition].ratio)
                                    .toString()

                            // This watcher shows an integer here, while the mass, norma and
                            // control watchers use rounding(10).
                            raschetNormaTextView.text =
                                Math.round(defaultRaschetnaNorma).toString()
                            raschetTitleTextView.visibility = View.VISIBLE

                            // Divides the row's input value by 100 and rounds half up. For
                            // example, 250 becomes 2.5, which shows as 3.
                            oborotiCountTextView.text = Math.round(it.oborotiRyk.toDouble() / 100).toString()
                            oborotiCountTextView.visibility = View.VISIBLE
                            oborotiCountTitleTextView.visibility = View.VISIBLE
                        }

                    }
                }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        /**
         * The editor action handlers are shared objects, and none of them reads this activity's
         * state directly here.
         */
        tukiMassEditText.setOnEditorActionListener(TukiMassEditorActionListener)

        tukiMassEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                // Moves the cursor back to the end after every edit.
                tukiMassEditText.setSelection(tukiMassEditText.text!!.length)
                when {
                    // Uses the new mass text s directly, while the other inputs are read from
                    // their views. A mass that is not numeric hides the revolution count.
                    normaVisevaEditText.text!!.isEmpty() || variatorTextView.text.isEmpty() || s.toString().toDoubleOrNull() == null -> {
                        oborotiCountTextView.visibility = View.GONE
                        oborotiCountTitleTextView.visibility = View.GONE
                    }
                    else -> {
                        val rykVNormol = (normaVisevaEditText.text.toString()
                            .toDouble() / variatorList[ratioPosition].ratio) / (s.toString()
                            .toDouble() / 1000.0) / obemKatushki

                        oborotiKatushki = rykVNormol
                        subject.onNext(rykVNormol)

                        nearest(rykVNormol.toInt(), dataList).also {
                            starsTextView.text = it.star.toString()
                            topGearTextView.text = it.gearTop.toString()
                            bottomGearTextView.text = it.gearDown.toString()
                            defaultRaschetnaNorma =
                                (it.oborotiKatushki * (variatorList[ratioPosition].ratio) * (s.toString()
                                    .toDouble() / 1000.0) * obemKatushki)
                            korrectNormaTextView.text =
                                Math.round(defaultRaschetnaNorma * zazorClapanaList[zazorPosition].ratio)
                                    .toString()

                            raschetNormaTextView.text =
                                defaultRaschetnaNorma.rounding(10).toString()
                            raschetTitleTextView.visibility = View.VISIBLE
                            oborotiCountTextView.text = Math.round(it.oborotiRyk.toDouble() / 100).toString()
                            oborotiCountTextView.visibility = View.VISIBLE
                            oborotiCountTitleTextView.visibility = View.VISIBLE
                        }
                    }
                }

            }

            // Copies non-empty text into the hidden measuring view and takes over its current
            // pixel size. Clearing the field keeps the last size.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.apply {
                    if (this.length > 0) {
                        tukiMasTextView.text = this
                        tukiMassEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tukiMasTextView.textSize)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        normaVisevaEditText.setOnEditorActionListener(NormaVisevaEditorActionListener)

        normaVisevaEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                when {
                    s.isEmpty() || variatorTextView.text.isEmpty() || tukiMassEditText.text.toString().toDoubleOrNull() == null -> {
                        oborotiCountTextView.visibility = View.GONE
                        oborotiCountTitleTextView.visibility = View.GONE
                    }
                    else -> {
                        // Uses the new norma text s as the numerator. Every other term is read
                        // exactly as in the variator watcher.
                        val rykVNormol = (s.toString()
                            .toDouble() / variatorList[ratioPosition].ratio) / (tukiMassEditText.text.toString()
                            .toDouble() / 1000.0) / obemKatushki

                        oborotiKatushki = rykVNormol
                        subject.onNext(rykVNormol)

                        nearest(rykVNormol.toInt(), dataList).also {
                            starsTextView.text = it.star.toString()
                            topGearTextView.text = it.gearTop.toString()
                            bottomGearTextView.text = it.gearDown.toString()
                            defaultRaschetnaNorma =
                                (it.oborotiKatushki * (variatorList[ratioPosition].ratio) * (tukiMassEditText.text.toString().toDouble() / 1000.0) * obemKatushki)
                            korrectNormaTextView.text =
                                Math.round(defaultRaschetnaNorma * zazorClapanaList[zazorPosition].ratio).toString()

                            raschetNormaTextView.text =
                                defaultRaschetnaNorma.rounding(10).toString()
                            raschetTitleTextView.visibility = View.VISIBLE

                            oborotiCountTextView.text = Math.round(it.oborotiRyk.toDouble() / 100).toString()
                            oborotiCountTextView.visibility = View.VISIBLE
                            oborotiCountTitleTextView.visibility = View.VISIBLE
                        }
                    }
                }

            }

            // Resizes the field the same way as the mass field: non-empty text is mirrored into
            // normaVisevaTextView, and the field takes that view's size.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.apply {
                    if (this.length > 0) {
                        normaVisevaTextView.text = s
                        normaVisevaEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normaVisevaTextView.textSize)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        ctrlNaveskaEditText.setOnEditorActionListener(CtrlNaveskaEditorActionListener)

        /**
         * The dialog opens only after a calculation has produced a positive norma. The coefficient
         * and norma are passed as strings.
         */
        ctrlNaveskaEditText.setOnClickListener {
            if (defaultRaschetnaNorma > 0) {
                val dialogFragment = NaveskaDialogFragment()
                dialogFragment.arguments = bundleOf(
                    "koeff" to kefUdobrenii.toString(),
                    "norma" to defaultRaschetnaNorma.toString()
                )

                dialogFragment.show(supportFragmentManager, null)
            }
        }

        /**
         * The field's own number never enters the formula. A non-empty value just starts a
         * recalculation, using the coefficient that onChangeKoeffAndNorma has just set.
         */
        ctrlNaveskaEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.apply {

                    // Recalculation happens only when this field and all three inputs are
                    // non-empty and mass is a number. This path is triggered when
                    // onChangeKoeffAndNorma writes the field.
                    if (this.isNotEmpty()
                        && normaVisevaEditText.text!!.isNotEmpty()
                        && variatorTextView.text.isNotEmpty()
                        && tukiMassEditText.text.toString().toDoubleOrNull() != null
                    ) {

                        val rykVNormol = (normaVisevaEditText.text.toString()
                            .toDouble() / variatorList[ratioPosition].ratio) / (tukiMassEditText.text.toString()
                            .toDouble() / 1000.0) / obemKatushki
                        oborotiKatushki = rykVNormol

                        subject.onNext(rykVNormol)


                        nearest(rykVNormol.toInt(), dataList).also {
                            starsTextView.text = it.star.toString()
                            topGearTextView.text = it.gearTop.toString()
                            bottomGearTextView.text = it.gearDown.toString()

                            defaultRaschetnaNorma =
                                (it.oborotiKatushki * (variatorList[ratioPosition].ratio) * (tukiMassEditText.text.toString().toDouble() / 1000.0) * obemKatushki)
                            korrectNormaTextView.text =
                                Math.round(defaultRaschetnaNorma * zazorClapanaList[zazorPosition].ratio)
                                    .toString()

                            raschetNormaTextView.text =
                                defaultRaschetnaNorma.rounding(10).toString()
                            raschetTitleTextView.visibility = View.VISIBLE

                            oborotiCountTextView.text = Math.round(it.oborotiRyk.toDouble() / 100).toString()
                            oborotiCountTextView.visibility = View.VISIBLE
                            oborotiCountTitleTextView.visibility = View.VISIBLE

                        }

                    }

                }


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.apply {
                    if (this.isNotEmpty()) {
                        ctrlNaveskaTextView.text = this
                        ctrlNaveskaEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctrlNaveskaTextView.textSize)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        korrectNormaTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.toString().toDouble() > 0) {
                    percentUpTextView.text =
                        Math.round((s.toString().toDouble() + s.toString().toDouble() * 10 / 100)).toString()
                    percentDownTextView.text =
                        Math.round((s.toString().toDouble() - s.toString().toDouble() * 10 / 100)).toString()
                    percentTextView.visibility = View.VISIBLE
                } else {
                    // A value of zero or below hides the band and clears both bounds.
                    percentTextView.visibility = View.INVISIBLE
                    percentUpTextView.text = ""
                    percentDownTextView.text = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        /**
         * Opens the instruction screen, and nothing is passed in the Intent.
         */
        instructionButton.setOnClickListener {
            val intent = Intent(this@SettingsActivity, InstructionActivity::class.java)
                startActivity(intent)
        }
    }



    /**
     * Appends 24 rows for one profile value. Each row is type × coeff / star × gearDown / gearTop,
     * and 1125/1350 equals 25/30. For example, type 100, coeff 19, star 36 and gears 16/39 give
     * 100 × 19 / 36 = 52.78, then × 0.41026 ≈ 21.65. The rows are interleaved so their values rise
     * monotonically. Calling this a second time would append another 24 rows.
     */
    fun dataMath(type: Int, coeff: Int) {
        (type * ((coeff / 36.0))).let { oborotiInhliniat ->
            dataList.add(Data(type, oborotiInhliniat * (16 / 39.0), 36, 16, 39))
            (type * ((coeff / 32.0))).let { oborotiInhliniat ->
                dataList.add(Data(type, oborotiInhliniat * (16 / 39.0), 32, 16, 39))
                (type * ((coeff / 24.0))).let { oborotiInhliniat ->
                    dataList.add(Data(type, oborotiInhliniat * (16 / 39.0), 24, 16, 39))
                    (type * ((coeff / 19.0))).let { oborotiInhliniat ->
                        dataList.add(Data(type, oborotiInhliniat * (16 / 39.0), 19, 16, 39))
                        // Placed between the 19-star and 16-star rows for gears 16/39, because
                        // 1/36 × 25/30 ≈ 0.0231 lies between 0.0216 and 0.0256. That placement
                        // keeps the list ascending.
                        dataList.add(Data(type, (type * ((coeff / 36.0))) * (1125 / 1350.0), 36, 25, 30))
                        (type * ((coeff / 16.0))).let { oborotiInhliniat ->
                            dataList.add(Data(type, oborotiInhliniat * (16 / 39.0), 16, 16, 39))
                        }
                        dataList.add(Data(type, (type * ((coeff / 32.0))) * (1125 / 1350.0), 32, 25, 30))
                        (type * ((coeff / 14.0))).let { oborotiInhliniat ->
                            dataList.add(Data(type, oborotiInhliniat * (16 / 39.0), 14, 16, 39))
                        }
                        dataList.add(Data(type, (type * ((coeff / 36.0))) * (30 / 25.0), 36, 30, 25))
                        dataList.add(Data(type, (type * ((coeff / 24.0))) * (1125 / 1350.0), 24, 25, 30))
                        dataList.add(Data(type, (type * ((coeff / 32.0))) * (30 / 25.0), 32, 30, 25))
                        dataList.add(Data(type, (type * ((coeff / 19.0))) * (1125 / 1350.0), 19, 25, 30))
                        dataList.add(Data(type, (type * ((coeff / 24.0))) * (30 / 25.0), 24, 30, 25))
                        dataList.add(Data(type, (type * ((coeff / 16.0))) * (1125 / 1350.0), 16, 25, 30))
                        dataList.add(Data(type, (type * ((coeff / 14.0))) * (1125 / 1350.0), 14, 25, 30))
                        dataList.add(Data(type, (type * ((coeff / 19.0))) * (30 / 25.0), 19, 30, 25))
                        dataList.add(Data(type, (type * ((coeff / 36.0))) * (39 / 16.0), 36, 39, 16))
                        dataList.add(Data(type, (type * ((coeff / 16.0))) * (30 / 25.0), 16, 30, 25))
                        dataList.add(Data(type, (type * ((coeff / 32.0))) * (39 / 16.0), 32, 39, 16))
                        dataList.add(Data(type, (type * ((coeff / 14.0))) * (30 / 25.0), 14, 30, 25))
                        dataList.add(Data(type, (type * ((coeff / 24.0))) * (39 / 16.0), 24, 39, 16))
                        dataList.add(Data(type, (type * ((coeff / 19.0))) * (39 / 16.0), 19, 39, 16))
                        dataList.add(Data(type, (type * ((coeff / 16.0))) * (39 / 16.0), 16, 39, 16))
                        dataList.add(Data(type, (type * ((coeff / 14.0))) * (39 / 16.0), 14, 39, 16))
                    }
                }
            }
        }
    }


    /**
     * Fills 57 rows, from 1.0 to 15.0 in steps of 0.25, with ratios that rise. The index is (value
     * − 1) / 0.25, so 8.0 sits at 28.
     */
    private fun variatorValues() {
        variatorList.add(Variator(1.0, 0.005))
        variatorList.add(Variator(1.25, 0.0073313))
        variatorList.add(Variator(1.5, 0.0123457))
        variatorList.add(Variator(1.75, 0.0174136))
        variatorList.add(Variator(2.0, 0.0224720))
        variatorList.add(Variator(2.25, 0.0274204))
        variatorList.add(Variator(2.5, 0.0322926))
        variatorList.add(Variator(2.75, 0.0371627))
        variatorList.add(Variator(3.0, 0.0421050))
        variatorList.add(Variator(3.25, 0.0471299))
        variatorList.add(Variator(3.5, 0.0522004))
        variatorList.add(Variator(3.75, 0.0573220))
        variatorList.add(Variator(4.0, 0.0625000))
        variatorList.add(Variator(4.25, 0.0677614))
        variatorList.add(Variator(4.5, 0.0730949))
        variatorList.add(Variator(4.75, 0.0784483))
        variatorList.add(Variator(5.0, 0.0837700))
        variatorList.add(Variator(5.25, 0.0890118))
        variatorList.add(Variator(5.5, 0.0942296))
        variatorList.add(Variator(5.75, 0.0994699))
        variatorList.add(Variator(6.0, 0.1048030))
        variatorList.add(Variator(6.25, 0.1103237))
        variatorList.add(Variator(6.5, 0.1159706))
        variatorList.add(Variator(6.75, 0.1215791))
        variatorList.add(Variator(7.0, 0.1269840))
        variatorList.add(Variator(7.25, 0.1320596))
        variatorList.add(Variator(7.5, 0.1369200))
        variatorList.add(Variator(7.75, 0.1417650))
        variatorList.add(Variator(8.0, 0.1467890))
        variatorList.add(Variator(8.25, 0.1520586))
        variatorList.add(Variator(8.5, 0.1574644))
        variatorList.add(Variator(8.75, 0.1629405))
        variatorList.add(Variator(9.0, 0.1684210))
        variatorList.add(Variator(9.25, 0.1738527))
        variatorList.add(Variator(9.5, 0.1792826))
        variatorList.add(Variator(9.75, 0.1847954))
        variatorList.add(Variator(10.0, 0.1904760))
        variatorList.add(Variator(10.25, 0.1963692))
        variatorList.add(Variator(10.5, 0.2024219))
        variatorList.add(Variator(10.75, 0.2085740))
        variatorList.add(Variator(11.0, 0.2147650))
        variatorList.add(Variator(11.25, 0.2209738))
        variatorList.add(Variator(11.5, 0.2272339))
        variatorList.add(Variator(11.75, 0.2335684))
        variatorList.add(Variator(12.0, 0.2400000))
        variatorList.add(Variator(12.25, 0.2464098))
        variatorList.add(Variator(12.5, 0.2528273))
        variatorList.add(Variator(12.75, 0.2594978))
        variatorList.add(Variator(13.0, 0.2666670))
        variatorList.add(Variator(13.25, 0.2742620))
        variatorList.add(Variator(13.5, 0.2821987))
        variatorList.add(Variator(13.75, 0.2907026))
        variatorList.add(Variator(14.0, 0.3000000))
        variatorList.add(Variator(14.25, 0.3101287))
        variatorList.add(Variator(14.5, 0.3209760))
        variatorList.add(Variator(14.75, 0.3325423))
        variatorList.add(Variator(15.0, 0.3448280))

    }

    /**
     * Fills 9 rows for values 4 to 12, with the index equal to value − 4. Value 8 has multiplier
     * 1.0, so smaller values lower the corrected norma and larger values raise it.
     */
    private fun zazorClapana() {
        zazorClapanaList.add(Variator(4.0, 0.921658986))
        zazorClapanaList.add(Variator(5.0, 0.944089862))
        zazorClapanaList.add(Variator(6.0, 0.967741935))
        zazorClapanaList.add(Variator(7.0, 0.983841014))
        zazorClapanaList.add(Variator(8.0, 1.000000000))
        zazorClapanaList.add(Variator(9.0, 1.009260829))
        zazorClapanaList.add(Variator(10.0, 1.018433180))
        zazorClapanaList.add(Variator(11.0, 1.031437788))
        zazorClapanaList.add(Variator(12.0, 1.046082949))
    }


    /**
     * Runs a linear scan over all rows and compares truncated Int values. The strict less-than
     * keeps the first row on a tie. For example, with rows at 5800 and 6000, the input 5893 gives
     * differences of 93 and 107, so the 5800 row wins. An empty list returns an all-zero Data,
     * which makes the computed norma 0.
     */
    private fun nearest(of: Int, mass: List<Data>): Data {
        var best = Int.MAX_VALUE
        var result = Data()
        mass.forEach {
            val current = abs(of - it.oborotiKatushki.toInt())
            if (current < best) {
                best = current
                result = it
            }
        }
        return result
    }

    /**
     * Provides empty implementations of all three callbacks, so an anonymous subclass can override
     * only afterTextChanged. Only the top gear watcher uses it.
     */
    private abstract class TextWatcherCalss : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Persists the coefficient first, then updates the volume, then writes the field. The field's
     * watcher runs synchronously and reads obemKatushki, so it must already hold the new value.
     * The norma is truncated, so 199.9 is written as 199.
     */
    override fun onChangeKoeffAndNorma(norma: Double, koeff: Double) {
        sPref.set("keffUdobr", koeff.toString())
        kefUdobrenii = koeff
        obemKatushki = kefUdobrenii * 0.2312
        ctrlNaveskaEditText.text = norma.toInt().toString()
    }

    /**
     * Disposing stops a debounce that is still pending, so no warning reaches the screen after it
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
