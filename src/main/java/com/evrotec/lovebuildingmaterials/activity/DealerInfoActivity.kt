/*
 * Shows a dealer's rebate targets and two sales-history line charts, one for the proprietary
 * figures and one for the agent figures. onCreate inflates the layout, then initView wires the
 * back button, configures both charts once, and sends a POST request through HttpResults that
 * replies to this activity's handler. When a successful reply arrives, the handler stores it in
 * dealerInfoData and calls showData, which fills the four target texts and then rebuilds each
 * chart's data set. The chart listeners and axis formatters read dealerInfoData when they run, so
 * they depend on the reply having been stored first.
 */
package com.evrotec.lovebuildingmaterials.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View.MeasureSpec

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.XAxis.XAxisPosition
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import cn.bingoogolapple.transformerstip.SimpleTextTip
import cn.bingoogolapple.transformerstip.TransformersTip
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.DealerInfo
import com.evrotec.lovebuildingmaterials.data.DealerInfoData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils
import com.evrotec.lovebuildingmaterials.utils.strutil.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_dealer_info.*

import java.text.DecimalFormat

class DealerInfoActivity : BaseActivity() {
    /**
     * Set only by the handler after a successful reply; because it is lateinit, reading it earlier
     * (from showData or a chart callback) throws.
     */
    lateinit var dealerInfoData: DealerInfo
    /**
     * Reused list backing the proprietary chart's LineData; showRorLineData clears it before
     * adding the new set, so repeated loads never stack a second line.
     */
    private val lineDataSets = ArrayList<ILineDataSet>()
    /**
     * Same role as lineDataSets for the agent chart, managed by showAgentLineData.
     */
    private val lineDataSetsAgent = ArrayList<ILineDataSet>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_info)
        // initView must run after setContentView because it reaches the inflated views through the
        // synthetic view properties.
        initView()
    }

    fun initView() {
        tv_title.text = "经销返点"
        iv_left.setOnClickListener {
            finish()
        }
        // Both charts are configured before the request is sent, so they show the no-data text
        // while it is pending.
        initLineChar()
        initAgentLineChar()
        getBealerData()
    }

    /**
     * Fills the minimum and maximum target texts for each block and skips a block whose object is
     * null, then redraws both charts; it relies on dealerInfoData already being set.
     */
    private fun showData() {
        dealerInfoData.proprietary?.let {
            // One builder chain stacks the amount, the unit with a line break, a label and the
            // rebate rate into a single styled text; the separate colour call after the chain sets
            // this target's accent.
            val tvMin = SpannableStringUtils.getBuilder("")
                .append(it.grade_min)
                .setProportion(2f)
                .append(" 万元").append("\n")
                .append("保底销量 ").setForegroundColor(ContextCompat.getColor(this, R.color.color_78))
                .append("返点率" + it.rebate_min_line + "%")
            tvMin.setForegroundColor(ContextCompat.getColor(this, R.color.color_52c41a))
            tv_proprietary_min.setText(tvMin.create())
            val trMax = SpannableStringUtils.getBuilder("")
                .append(it.grade_max)
                .setProportion(2f)
                .append(" 万元").append("\n")
                .append("冲刺销量 ").setForegroundColor(ContextCompat.getColor(this, R.color.color_78))
                .append("返点率" + it.rebate_max_line + "%")
            trMax.setForegroundColor(ContextCompat.getColor(this, R.color.color_00c1d3))
            tv_proprietary_max.setText(trMax.create())
        }
        dealerInfoData.agent?.let {
            // Unlike the proprietary block, the agent texts carry no rebate-rate segment and get
            // no accent colour call after the chain.
            val tvMin = SpannableStringUtils.getBuilder("")
                .append(it.grade_min)
                .setProportion(2f)
                .append(" 万元").append("\n")
                .append("保底销量 ").setForegroundColor(ContextCompat.getColor(this, R.color.color_78))
            tv_agent_min.setText(tvMin.create())

            val trMax = SpannableStringUtils.getBuilder("")
                .append(it.grade_max)
                .setProportion(2f)
                .append(" 万元").append("\n")
                .append("冲刺销量 ").setForegroundColor(ContextCompat.getColor(this, R.color.color_78))
            tv_agent_max.setText(trMax.create())

        }
        // Both charts are rebuilt even when proprietary or agent is null, because the chart lists
        // are read independently of those objects.
        showRorLineData()
        showAgentLineData()
    }

    /**
     * Configures the proprietary chart once: touch stays on for value selection, dragging and
     * every zoom are off, and the legend and right axis are hidden.
     */
    private fun initLineChar() {
        linechart_pro.setTouchEnabled(true)
        linechart_pro.getDescription().setEnabled(false)
        linechart_pro.setNoDataText("暂无数据")
        linechart_pro.setDrawGridBackground(false)
        linechart_pro.setDragEnabled(false)
        linechart_pro.setScaleXEnabled(false)
        linechart_pro.setScaleYEnabled(false)
        linechart_pro.setPinchZoom(false)
        linechart_pro.setDragDecelerationEnabled(true)
        linechart_pro.animateX(300)
        linechart_pro.setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            // Held on the listener object so onNothingSelected can dismiss the latest tip; each
            // new selection replaces the reference.
            var transformersTip: TransformersTip? = null
            // Entries were built with x equal to the list index in showRorLineData, so e.x.toInt()
            // maps a touched point back to its proprietary_list item for the date and value text.
            override fun onValueSelected(e: Entry, h: Highlight) {
                transformersTip = SimpleTextTip(linechart_pro)
                    .setTextContent("${dealerInfoData.proprietary_list[e.x.toInt()].date} ${dealerInfoData.proprietary_list[e.x.toInt()].`val`}万")
                    .setTextPaddingDp(6)
                    .setTextColor(Color.WHITE)
                    .setTextSizeSp(12)
                    .setLineSpacingExtraDp(5)
                    .setBgColor(UIUtils.getColor(R.color.transparent50))
                    .setArrowHeightDp(0)
                    .setRadiusDp(5)
                    .setBackgroundDimEnabled(false)
                    .setDismissOnTouchOutside(true)
                transformersTip?.setFocusable(false)
                // Measuring with UNSPECIFIED gives the tip its natural width before it is shown,
                // which the placement below needs.
                transformersTip?.contentView?.measure(
                    MeasureSpec.UNSPECIFIED,
                    MeasureSpec.UNSPECIFIED
                )
                transformersTip?.let {
                    // rx is the room between the touched point and the right screen edge; if the
                    // tip is at least that wide it goes left of the point with a 20 px gap,
                    // otherwise 10 px to its right. Example: screen width 1080, xPx 900 and tip
                    // width 200 give rx 180, so x = 900 - 200 - 20 = 680.
                    val rx =
                        UIUtils.getScreenWidth(this@DealerInfoActivity) - h.xPx
                    val txcx = if (rx.toFloat() <= it.contentView.measuredWidth)
                        h.xPx - it.contentView.measuredWidth.toFloat() - 20.0f
                    else
                        h.xPx + 10.0f

                    // The vertical offset of -180 is given in dp and converted by dip2Px, so it
                    // scales with screen density.
                    it.showAsDropDown(
                        linechart_pro,
                        txcx.toInt(),
                        BaseUtil.dip2Px(
                            this@DealerInfoActivity,
                            -180.0f
                        ),
                        3
                    )

                }
            }

            // Runs when a selection is cleared; a tip is dismissed only if one was created.
            override fun onNothingSelected() {
                transformersTip?.dismissTip()
            }

        })
        linechart_pro.legend.isEnabled = false
        //线txt
        val xAxis: XAxis = linechart_pro.getXAxis()
        xAxis.disableAxisLineDashedLine()
        // Date labels are tilted 30 degrees, and the first and last labels are kept inside the
        // chart edges.
        xAxis.setLabelRotationAngle(30f)
        xAxis.setPosition(XAxisPosition.BOTTOM)
        xAxis.mAxisMinimum = 0f
        xAxis.setAvoidFirstLastClipping(true)
        xAxis.axisLineColor = UIUtils.getColor(R.color.color_e9)
        xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // The value is truncated toward zero before indexing, so 1.6 labels item 1. Label
                // positions outside 0 until the list size get an empty label.
                return dealerInfoData.proprietary_list?.getOrNull(value.toInt())?.date ?: ""
            }
        })
        //线格子
        xAxis.setDrawGridLines(true)
        xAxis.enableGridDashedLine(4f, 10f, 0f)
        //Y轴
        linechart_pro.axisRight.isEnabled = false
        //left坐标线条及txt
        val axisLeft = linechart_pro.axisLeft
        axisLeft.isEnabled = true
        axisLeft.setDrawAxisLine(false)
        // The left axis starts at zero, so values are drawn against a zero baseline rather than a
        // range fitted to the data.
        axisLeft.setAxisMinimum(0f)
        axisLeft.axisLineColor = UIUtils.getColor(R.color.color_e9)
        axisLeft.setDrawGridLines(true)
        axisLeft.enableGridDashedLine(4f, 10f, 0f)
        axisLeft.position = YAxisLabelPosition.OUTSIDE_CHART
        // Tick values get at most two decimals plus the 万 unit: 3.14159 becomes "3.14万" and 5.0
        // becomes "5万".
        axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String? {
                val decimalFormat = DecimalFormat("#.##")
                return decimalFormat.format(value) + "万"
            }
        }
    }


    /**
     * Mirrors initLineChar for the agent chart; the tip text and the axis labels read agent_list
     * instead of proprietary_list.
     */
    private fun initAgentLineChar() {
        linechart_agent.setTouchEnabled(true)
        linechart_agent.getDescription().setEnabled(false)
        linechart_agent.setNoDataText("暂无数据")
        linechart_agent.setDrawGridBackground(false)
        linechart_agent.setDragEnabled(false)
        linechart_agent.setScaleXEnabled(false)
        linechart_agent.setScaleYEnabled(false)
        linechart_agent.setPinchZoom(false)
        linechart_agent.setDragDecelerationEnabled(true)
        linechart_agent.animateX(300)
        linechart_agent.setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            var transformersTip: TransformersTip? = null
            // Index mapping works as in the proprietary chart, here into agent_list.
            override fun onValueSelected(e: Entry, h: Highlight) {
                transformersTip = SimpleTextTip(linechart_pro)
                    .setTextContent("${dealerInfoData.agent_list[e.x.toInt()].date} ${dealerInfoData.agent_list[e.x.toInt()].`val`}万")
                    .setTextPaddingDp(6)
                    .setTextColor(Color.WHITE)
                    .setTextSizeSp(12)
                    .setLineSpacingExtraDp(5)
                    .setBgColor(UIUtils.getColor(R.color.transparent50))
                    .setArrowHeightDp(0)
                    .setRadiusDp(5)
                    .setBackgroundDimEnabled(false)
                    .setDismissOnTouchOutside(true)
                transformersTip?.setFocusable(false)
                transformersTip?.contentView?.measure(
                    MeasureSpec.UNSPECIFIED,
                    MeasureSpec.UNSPECIFIED
                )
                transformersTip?.let {
                    val rx =
                        UIUtils.getScreenWidth(this@DealerInfoActivity) - h.xPx
                    // Same placement rule as the proprietary tip: the tip moves to the left of the
                    // point when its measured width does not fit in the remaining screen width.
                    val txcx = if (rx.toFloat() <= it.contentView.measuredWidth)
                        h.xPx - it.contentView.measuredWidth.toFloat() - 20.0f
                    else
                        h.xPx + 10.0f

                    it.showAsDropDown(
                        linechart_agent,
                        txcx.toInt(),
                        BaseUtil.dip2Px(
                            this@DealerInfoActivity,
                            -180.0f
                        ),
                        3
                    )

                }
            }

            override fun onNothingSelected() {
                transformersTip?.dismissTip()
            }

        })
        linechart_agent.legend.isEnabled = false
        //线txt
        val xAxis: XAxis = linechart_agent.getXAxis()
        xAxis.disableAxisLineDashedLine()
        xAxis.setLabelRotationAngle(30f)
        xAxis.setPosition(XAxisPosition.BOTTOM)
        xAxis.mAxisMinimum = 0f
        xAxis.setAvoidFirstLastClipping(true)
        xAxis.axisLineColor = UIUtils.getColor(R.color.color_e9)
        xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // Same truncation, and the same empty label for positions outside the list, as the
                // proprietary axis.
                return dealerInfoData.agent_list?.getOrNull(value.toInt())?.date ?: ""
            }
        })
        //线格子
        xAxis.setDrawGridLines(true)
        xAxis.enableGridDashedLine(4f, 10f, 0f)
        //Y轴
        linechart_agent.axisRight.isEnabled = false
        //left坐标线条及txt
        val axisLeft = linechart_agent.axisLeft
        axisLeft.isEnabled = true
        axisLeft.setDrawAxisLine(false)
        axisLeft.setAxisMinimum(0f)
        axisLeft.axisLineColor = UIUtils.getColor(R.color.color_e9)
        axisLeft.setDrawGridLines(true)
        axisLeft.enableGridDashedLine(4f, 10f, 0f)
        axisLeft.position = YAxisLabelPosition.OUTSIDE_CHART
        axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String? {
                val decimalFormat = DecimalFormat("#.##")
                return decimalFormat.format(value) + "万"
            }
        }
    }

    /**
     * Builds one entry per proprietary_list item, with x as its index and y as its value; a null
     * list leaves the entry list empty.
     */
    private fun showRorLineData() {
        lineDataSets.clear()

        val listEntrs = ArrayList<Entry>()
        dealerInfoData.proprietary_list?.forEachIndexed { index, xvalueBeanX ->
            listEntrs.add(Entry(index.toFloat(), xvalueBeanX.`val`.toFloat()))
        }
        // Styled as one smoothed line with a filled area, circle markers and no value labels; the
        // horizontal highlight line is off, so a selection shows only the vertical marker.
        val set1 = LineDataSet(listEntrs, "销售额")
        set1.setDrawValues(false)
        set1.setDrawHorizontalHighlightIndicator(false)
        set1.highLightColor = Color.parseColor("#0085ff")
        set1.valueTextSize = 10f
        set1.lineWidth = 2f
        set1.circleRadius = 4f
        set1.color = Color.parseColor("#0085ff")
        set1.setCircleColor(Color.parseColor("#0085ff"))
        set1.isDrawFilled = true
        set1.fillColor = Color.parseColor("#0085ff")
        // A fill alpha of 30 out of 255 keeps the area under the curve faint.
        set1.fillAlpha = 30
        set1.setDrawCircles(true)
        set1.setDrawCircleHole(true)
        set1.mode = LineDataSet.Mode.CUBIC_BEZIER

        lineDataSets.add(set1)
        val data = LineData(lineDataSets)
        // The formatter would only affect drawn values, and value drawing is turned off on the
        // next line and on the set.
        data.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String? {
                val decimalFormat = DecimalFormat("#.##")
                return decimalFormat.format(value)
            }
        })
        data.setDrawValues(false)
        // invalidate after setData redraws the chart with the new entries.
        linechart_pro.setData(data)
        linechart_pro.invalidate()

    }

    /**
     * Same steps as showRorLineData, taking agent_list into lineDataSetsAgent and the agent chart.
     */
    private fun showAgentLineData() {
        lineDataSetsAgent.clear()

        val listEntrs = ArrayList<Entry>()
        dealerInfoData.agent_list?.forEachIndexed { index, xvalueBeanX ->
            listEntrs.add(Entry(index.toFloat(), xvalueBeanX.`val`.toFloat()))
        }
        val set1 = LineDataSet(listEntrs, "销售额")
        set1.setDrawValues(false)
        set1.setDrawHorizontalHighlightIndicator(false)
        set1.highLightColor = Color.parseColor("#0085ff")
        set1.valueTextSize = 10f
        set1.lineWidth = 2f
        set1.circleRadius = 4f
        set1.color = Color.parseColor("#0085ff")
        set1.setCircleColor(Color.parseColor("#0085ff"))
        set1.isDrawFilled = true
        set1.fillColor = Color.parseColor("#0085ff")
        set1.fillAlpha = 30
        set1.setDrawCircles(true)
        set1.setDrawCircleHole(true)
        set1.mode = LineDataSet.Mode.CUBIC_BEZIER

        lineDataSetsAgent.add(set1)
        val data = LineData(lineDataSetsAgent)
        data.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String? {
                val decimalFormat = DecimalFormat("#.##")
                return decimalFormat.format(value)
            }
        })
        data.setDrawValues(false)
        linechart_agent.setData(data)
        linechart_agent.invalidate()

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     * 10142 must match the code passed to getData in getBealerData, or replies are ignored.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                10142 -> {
                    // The cast relies on HttpResults placing a DealerInfoData in msg.obj, the same
                    // type given to getData as the parse target.
                    val mRapms = msg.obj as DealerInfoData
                    if (mRapms.isSuccess) {
                        // Success is taken to mean data is present, and the !! throws otherwise;
                        // the assignment must come before showData, which reads the lateinit
                        // field.
                        dealerInfoData = mRapms.data!!
                        showData()
                    } else {
                        // On failure the server message appears as a centred toast, and the charts
                        // keep their no-data state.
                        ToastUtils.getInstance().showCenterToast(mRapms.msg)
                    }
                }
            }
        }
    }

    /**
     * Posts to the RebatesSales getSalesInfo URL with an empty Params; the reply reaches handler
     * under code 10142.
     */
    private fun getBealerData() {
        val url = Config.getUrlPost("RebatesSales", "getSalesInfo")
        HttpResults(
            this@DealerInfoActivity, handler, true,
            "请求中..."
        ).getData(
            url, HttpResults.HTTPPOST, DealerInfoData(),
            Params()
            , 10142
        )
    }

}
