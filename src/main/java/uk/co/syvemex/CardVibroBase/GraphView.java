/*
 * Draws one data series as a line chart inside an Android view, with tick labels, a grid, two
 * draggable cursors with a band between them, and zoom and pan calls that take pixel distances and
 * stay inside limits. setGraphData stores the samples and limits and resets the visible range.
 * onDraw then works out the layout rectangles once, fills the chart area, draws the axes and, when
 * shown, the cursors, replots the samples into an offscreen bitmap when needed, and draws that
 * bitmap clipped to the chart area. Zoom and pan change the visible range and record pixel
 * offsets, so while moveChart is set the last bitmap is shifted or stretched instead of replotted.
 * chartArea exists only after the first onDraw, so the cursor, zoom and pan calls rely on the view
 * having been drawn once.
 */
package uk.co.syvemex.CardVibroBase;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Chart state lives in fields shared by the drawing, gesture and cursor methods. Some public
 * mutators end in invalidate(), which must run on the UI thread; setTop5Cursor, setMoveChart and
 * setCursorActive(boolean) leave redrawing to the caller.
 */
public class GraphView extends View {
    /**
     * A cursor holds its data x (xValue), the y of the sample it snapped to (yValue) and its pixel
     * column in view coordinates (pos). A pos of -1 marks an unplaced cursor, and setAxisX checks
     * for it.
     */
    public class Cursor {
        public double xValue = -1;
        public double yValue = -1;
        public int pos = -1;
    }

    // layout constants
    private int axisXTicks = 6;
    /**
     * The chart width or height, divided by these counts in integer arithmetic, is the largest
     * tick spacing in pixels that drawXAxis and drawYAxis accept.
     */
    private int axisYTicks = 8;

    private String axisXLabel = "";
    private String axisYLabel = "";

    // axis parameters
    private double distanceLeft;
    /**
     * Pixel offsets added to chartArea's edges when chartBmp is drawn, so the last plot can be
     * shifted (pan) or stretched (zoom) to follow the new range until it is replotted; onDraw sets
     * them back to zero after each replot.
     */
    private double distanceRight;
    private double distanceTop;
    private double distanceBottom;

    /**
     * Visible range that chartBmp was last plotted with; the offsets above are measured from it,
     * and onDraw compares against it to decide whether to replot.
     */
    private double oldAxisXMin;
    private double oldAxisXMax;
    private double oldAxisYMin;
    private double oldAxisYMax;

    /**
     * Currently visible data range; plotting and cursor snapping do nothing unless Max is greater
     * than Min.
     */
    private double axisYMin = 1;
    private double axisYMax = 1;
    private double axisXMin = 1;
    private double axisXMax = 1;

    /**
     * Bounds passed to setGraphData; zoom and pan clamp the visible range against them, and
     * initAxisX/initAxisY reset to them.
     */
    private double limitYMin = 1;
    private double limitYMax = 1;
    private double limitXMin = 1;
    private double limitXMax = 1;

    /**
     * Reused canvas that plotPoints points at each new chartBmp; it never draws to the screen.
     */
    private Canvas chartCanvas = new Canvas();
    private Rect xaxisArea;
    private Rect yaxisArea;
    private Rect chartArea;
    private Rect canvasArea;

    /**
     * Destination rectangle and offscreen bitmap for the plotted line; chartBmp has chartArea's
     * size and is replaced on every replot.
     */
    private Rect bmpArea;
    private Bitmap chartBmp = null;
    /**
     * Array last turned into chartBmp; onDraw compares it with graphYData by reference, so
     * changing values inside the same array does not count as new data while the cursor is shown.
     */
    private double[] plottedYData = null;

    // graph plotting data
    private double[] graphYData;
    /**
     * X of each sample is its index times the interval given to setGraphData, so it has the same
     * length as graphYData and ascends when the interval is positive, which the bracket search in
     * setCursorOnPlot relies on.
     */
    private double[] graphXData;

    // graphic control items
    private Typeface axisFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    private float axisFontSize;
    private int axisXDigitNum = 0;
    private int axisYDigitNum = 0;
    /**
     * The two cursors; cursorSelect (0 or 1) picks the one a drag moves and whose drag triangles
     * are drawn.
     */
    Cursor[] cursor = {new Cursor(), new Cursor()};
    private int cursorSelect = 0;
    private boolean cursorActive = false;
    private boolean cursorTouch = false; //This flag is used to judge if the user has touched the control point
    /**
     * While true, plotPoints keeps the old bitmap, and drawGraphBitmap draws it through
     * graphMovingPaint unless the cursor is active.
     */
    private boolean moveChart = false;
    private boolean plotEnable = true;
    Paint chartPaint = new Paint();
    /**
     * Only the first onDraw computes the areas, so later size or label changes do not move them.
     */
    private int initDrawCount = 0;
    private Paint graphMovingPaint = null;

    // Color parameters
    private int graphColor;
    private int graphMovingColor;
    private int gridColor;
    private int textColor;
    private int cursorColor;
    private int bandColor;
    private int backColor;
    private int graphBackcolor;


    /**
     * Reads colours, font size and digit counts from the XML attributes, falling back to the
     * defaults shown; the Y margin in initAreas depends on axisYDigitNum and the font size.
     */
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);

        //Get Attribute values defined in XML.
        TypedArray param = context.obtainStyledAttributes(attrs, R.styleable.GraphView);

        // Get each color values.
        //Default value is also set.
        graphColor = param.getColor(R.styleable.GraphView_graphColor, 0xFF00FF00);
        graphMovingColor = param.getColor(R.styleable.GraphView_graphMovingColor, 0xFF888888);
        gridColor = param.getColor(R.styleable.GraphView_gridColor, Color.argb(700, 160, 160, 160));
        textColor = param.getColor(R.styleable.GraphView_textColor, 0xFFFFFFFF);
        cursorColor = param.getColor(R.styleable.GraphView_cursorColor, Color.rgb(0, 200, 0));
        bandColor = param.getColor(R.styleable.GraphView_bandColor, Color.argb(50, 0, 255, 0));
        backColor = param.getColor(R.styleable.GraphView_backColor, 0);
        graphBackcolor = param.getColor(R.styleable.GraphView_graphBackcolor, Color.argb(30, 255, 255, 255));

        //Get Font size value.
        axisFontSize = param.getDimension(R.styleable.GraphView_fontsize, 12.0f);

        //Get display digit number
        axisXDigitNum = param.getInt(R.styleable.GraphView_xDigitNum, 0);
        axisYDigitNum = param.getInt(R.styleable.GraphView_yDigitNum, 0);

        graphMovingPaint = new Paint();
        graphMovingPaint.setFilterBitmap(true);
        // A LightingColorFilter with multiply 0 and add graphMovingColor replaces the RGB of every
        // pixel with that colour and keeps its alpha, so the stale trace shows in one flat colour
        // during gestures.
        graphMovingPaint.setColorFilter(new LightingColorFilter(0, graphMovingColor));

        chartPaint.setColor(graphBackcolor);
    }


    /***********************************************************************
     * Drawing functions
     ***********************************************************************/


    @Override
    protected void onDraw(Canvas canvas) {

        // Any exception while drawing is logged and ends this frame; nothing after the failing
        // step is drawn.
        try {
            //Set areas to draw
            if (initDrawCount < 1) {
                // The layout comes from this first canvas's clip bounds and from the labels set at
                // that moment; every other method reads chartArea, so nothing can be placed before
                // this runs.
                initAreas(canvas);
                initDrawCount++;
            }

            //Draw chart area
            canvas.drawRect(chartArea, chartPaint);
            // With no data, only the empty chart background is drawn: no axes, cursor or plot.
            if (graphYData == null || graphXData == null || graphYData.length <= 0) {
                return;
            }

            //Axis elements (Such as label, grid)
            drawAxis(canvas);

            //Plot data
            //No need to re-plot following event.
            //1.Dragging (pan)
            //2.Moving graph dynamically.
            if (cursorActive) {
                // While the cursor is shown, the existing bitmap is reused, so the cursor can move
                // without replotting the data. New data or axes since the last plot are still
                // plotted.
                plotEnable = graphYData != plottedYData || axisXMin != oldAxisXMin || axisXMax != oldAxisXMax
                        || axisYMin != oldAxisYMin || axisYMax != oldAxisYMax;
                // Cursor lines and the band are drawn before the bitmap; a new ARGB_8888 bitmap
                // starts transparent, so they show through wherever no trace was drawn.
                drawCursor(canvas);
            } else plotEnable = true;

            if (plotEnable) {
                plotPoints(); //Plotting
                // plotPoints clears plotEnable when moveChart is set, which keeps the offsets and
                // old range so drawGraphBitmap goes on moving the previous bitmap. After a real
                // replot the bitmap matches the current range, so the offsets go to zero.
                if (plotEnable) {
                    distanceLeft = 0;
                    distanceRight = 0;
                    distanceTop = 0;
                    distanceBottom = 0;
                    oldAxisXMin = axisXMin;
                    oldAxisXMax = axisXMax;
                    oldAxisYMin = axisYMin;
                    oldAxisYMax = axisYMax;
                    plottedYData = graphYData;
                }
            }

            // REPLACE sets the clip to chartArea whatever clip drawCursor left, so a shifted or
            // stretched bitmap cannot spill onto the axes.
            canvas.clipRect(chartArea, Region.Op.REPLACE);

            //Draw bitmap to chart canvas
            drawGraphBitmap(canvas);
        } catch (Exception e) {
            Log.e("onDraw", e.toString());
        }
    }

    public String getXLabel() {
        return this.axisXLabel;
    }

    public String getYLabel() {
        return this.axisYLabel;
    }

    /**
     * Scales the whole of chartBmp into chartArea, with each edge moved by its offset. For
     * example, after panX sets distanceLeft = distanceRight = -60, the bitmap is drawn 60 px
     * further left at the same size. chartBmp must exist, which needs one plotPoints that got past
     * its guards.
     */
    private void drawGraphBitmap(Canvas canvas) {

        //Margin area must be considered.
        bmpArea = new Rect((int) (chartArea.left + distanceLeft),
                (int) (chartArea.top + distanceTop),
                (int) (chartArea.right + distanceRight),
                (int) (chartArea.bottom + distanceBottom));

        //While the chart is moving, the bitmap is drawn with the moving color filter.
        if (moveChart && !cursorActive) {
            canvas.drawBitmap(chartBmp, null, bmpArea, graphMovingPaint);
        } else {
            canvas.drawBitmap(chartBmp, null, bmpArea, null);
        }

    }

    /**
     * Replaces the series, axis labels and limits, then resets the visible range to the limits,
     * discarding any zoom or pan. graphValue is stored, not copied, and must not be null because
     * its length is read.
     */
    public final void setGraphData(double[] graphValue, double interval, String yAxis, String xAxis,
                                   double axisXMin, double axisXMax, double axisYMin, double axisYMax) {

        graphYData = graphValue;
        graphXData = new double[graphValue.length];

        this.axisYLabel = yAxis;
        this.axisXLabel = xAxis;

        this.limitXMin = axisXMin;
        this.limitXMax = axisXMax;

        this.limitYMin = axisYMin;
        this.limitYMax = axisYMax;

        //Make x values
        for (int i = 0; i < graphValue.length; i++) {
            // Example: interval 0.5 gives x values 0, 0.5, 1.0, 1.5 and so on.
            graphXData[i] = i * interval;
        }

        initAxisX();
        initAxisY();

        invalidate();
    }

    /**
     * Splits the canvas into a left strip for the Y ticks and label, a bottom strip for the X
     * ticks and label, and the chart rectangle between them, and paints the background.
     */
    private void initAreas(Canvas canvas) {

        //Set each areas
        Rect clientRect = canvas.getClipBounds();

        //Background
        Paint backPaint = new Paint();
        backPaint.setColor(backColor);
        canvasArea = new Rect(1, 1, clientRect.width(), clientRect.height());
        canvas.drawRect(canvasArea, backPaint);

        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTypeface(axisFont);
        textPaint.setTextSize(axisFontSize);

        //Y axis area is calculated
        int workYSize = axisYDigitNum + 1;
        // The Y margin is the width of zero printed with one more decimal than axisYDigitNum, or
        // with four decimals when that is 0; e.g. axisYDigitNum 2 gives the format %1$1.3f, which
        // measures "0.000".
        if (axisYDigitNum == 0) workYSize = 4;
        String axisYFormat = "%1$1." + Integer.valueOf(workYSize).toString() + "f";
        int yMargin = (int) GetTextWidth(String.format(axisYFormat, 0.0), textPaint);
        // The height of one capital letter sets the X strip. With an X label it is multiplied by 6
        // to fit the ticks and the label, and the Y strip doubles when there is a Y label, to fit
        // the rotated text.
        int xMargin = (int) GetTextHeight("U", textPaint);

        //If labels has, margin is required
        if (!axisXLabel.equals("")) xMargin *= 6;
        if (!axisYLabel.equals("")) yMargin *= 2;

        // Example: a 720x480 canvas with xMargin 60 and yMargin 80 gives xaxisArea
        // (82,420)-(715,475), yaxisArea (6,31)-(81,420) and chartArea (82,31)-(715,419).
        xaxisArea = new Rect(canvasArea.left + yMargin + 1, canvasArea.bottom - xMargin,
                canvasArea.right - 5, canvasArea.bottom - 5);
        yaxisArea = new Rect(canvasArea.left + 5, canvasArea.top + xMargin / 2,
                canvasArea.left + yMargin, canvasArea.bottom - xMargin);
        chartArea = new Rect(yaxisArea.right + 1, yaxisArea.top,
                xaxisArea.right, xaxisArea.top - 1);
    }

    /**
     * Draws anything only when both labels are non-empty; otherwise it returns first, leaving no
     * frame, ticks or grid.
     */
    private void drawAxis(Canvas canvas) {

        Paint axisPaint;

        int lineWidth = 4;

        axisPaint = new Paint();
        axisPaint.setColor(textColor);
        axisPaint.setStrokeWidth(lineWidth);

        if (this.axisXLabel.equals("")) {
            return;
        }

        if (this.axisYLabel.equals("")) {
            return;
        }

        //Create frame
        canvas.drawLine(chartArea.left, chartArea.top - 2, chartArea.left, chartArea.bottom + 2, axisPaint);
        canvas.drawLine(chartArea.right, chartArea.top - 2, chartArea.right, chartArea.bottom + 2, axisPaint);
        canvas.drawLine(chartArea.left - 2, chartArea.top, chartArea.right + 2, chartArea.top, axisPaint);
        canvas.drawLine(chartArea.left - 2, chartArea.bottom, chartArea.right + 2, chartArea.bottom, axisPaint);

        drawXAxis(canvas);

        drawYAxis(canvas);
    }


    /**
     * Takes a power of ten near axisXMax as the first tick interval, scales it so the pixel
     * spacing is at most chartArea width / axisXTicks, then labels each step across the chart and
     * draws a vertical grid line there.
     */
    private void drawXAxis(Canvas canvas) {
        double pos;
        double interval;
        double spacing;
        double xrange;
        double value;
        int decimals;
        int digicount = 0;

        //distance per one scale on chart
        xrange = chartArea.width() / (this.axisXMax - this.axisXMin);

        // span between two lines as the xaxis scale
        if (axisXMax >= 1) {
            // digicount becomes minus the number of digits before the point, less one; e.g. 250
            // gives 25 > 1, then 2 > 1, then 0, so it ends at -2.
            while ((int) (axisXMax * Math.pow(10, digicount - 1)) > 1) {
                digicount--;
            }
        } else {
            while ((int) (axisXMax * Math.pow(10, digicount)) < 1) {
                digicount++;
            }
        }

        // interval = 10^(-digicount), 100 in that example; spacing converts it to pixels through
        // xrange, the pixels per data unit.
        interval = Math.pow(10, -digicount);
        spacing = xrange * interval;

        // The spacing grows by tens until it reaches width/axisXTicks, then halves until it is no
        // larger, and each halving adds one to digicount so finer steps get more decimals.
        // Example: width 600 and range 0..250 give xrange 2.4 and spacing 240 for an interval of
        // 100, then 120 (50) and 60 (25): ticks every 25 units, 60 px apart, with digicount back
        // to 0, so one decimal is shown.
        while (spacing < chartArea.width() / axisXTicks) {
            spacing *= 10;
            interval *= 10;
            digicount--;
        }
        while (spacing > chartArea.width() / axisXTicks) {
            spacing /= 2;
            interval /= 2;
            digicount++;
        }

        // select matching scaling
        if (axisXDigitNum > 0) decimals = axisXDigitNum;
        else if (digicount > 0) decimals = digicount;
        else decimals = 1;

        // The first tick is the next multiple of interval strictly above a positive minimum
        // (axisXMin 50 with interval 25 gives 75); otherwise it is 0, so no ticks are placed left
        // of zero.
        if (this.axisXMin > 0) {
            value = this.axisXMin + interval - (this.axisXMin % interval);
        } else {
            value = 0;
        }

        pos = chartArea.left + (value - axisXMin) * xrange;
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTypeface(axisFont);
        textPaint.setTextSize(axisFontSize);
        textPaint.setAntiAlias(true);

        Paint gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);

        //X labeling
        String axisXFormat = "%1$1." + Integer.valueOf(decimals).toString() + "f";

        // Each label is centred under its tick in the bottom strip, and its grid line runs from
        // the top of the Y strip to the top of the X strip.
        while (pos < chartArea.right) {
            String labelText = String.format(axisXFormat, value);
            Rect textSize = GetTextSize(labelText, textPaint);
            canvas.drawText(labelText, (float) (pos - (textSize.width() / 2)), xaxisArea.top + (2 * textSize.height()) + 2, textPaint);
            canvas.drawLine((float) pos, this.yaxisArea.top, (float) pos, this.xaxisArea.top, gridPaint);
            value += interval;
            pos += spacing;
        }
        //Label
        Rect textSize = GetTextSize(axisXLabel, textPaint);
        // The axis title is centred horizontally, half a text height above the bottom of the
        // strip.
        canvas.drawText(axisXLabel, xaxisArea.centerX() - (textSize.width() / 2), xaxisArea.bottom - (textSize.height() / 2), textPaint);
    }

    /**
     * Runs the same tick search as drawXAxis but in float. The scale comes from axisYMax when it
     * is positive and from -axisYMin otherwise, decimals are capped at four, and grid lines fall
     * on every other label.
     */
    private void drawYAxis(Canvas canvas) {
        float pos;
        float interval;
        float spacing;
        float yrange;
        float value = 0;
        int decimals;
        boolean count = true;

        int digicount = 0;
        //distance per one scale on chart
        yrange = (float) (chartArea.height() / (this.axisYMax - this.axisYMin));

        // span between two lines as y axis scale
        if (this.axisYMax > 0) {
            // Example: 99 gives 9 >= 1 and then 0, so digicount is -1 and the interval is 10.
            if (axisYMax >= 1) {
                while ((int) (axisYMax * Math.pow(10, digicount - 1)) >= 1) {
                    digicount--;
                }
            } else {
                while ((int) (axisYMax * Math.pow(10, digicount)) < 1) {
                    digicount++;
                }
            }
        } else {
            // When the whole range is at or below zero, the size of the minimum sets the scale;
            // e.g. axisYMin -0.03 steps digicount up to 2, giving an interval of 0.01.
            if (axisYMin <= -1) {
                while ((int) (-axisYMin * Math.pow(10, digicount - 1)) >= 1) {
                    digicount--;
                }
            } else {
                while ((int) (-axisYMin * Math.pow(10, digicount)) < 1) {
                    digicount++;
                }
            }
        }

        interval = (float) Math.pow(10, -digicount);
        spacing = yrange * interval;

        // The same grow-then-halve search as the X axis, against chartArea height / axisYTicks.
        while (spacing < chartArea.height() / axisYTicks) {
            spacing *= 10;
            interval *= 10;
            digicount--;
        }
        while (spacing > chartArea.height() / axisYTicks) {
            spacing /= 2;
            interval /= 2;
            digicount++;
        }

        // select matching scaling
        if (axisYDigitNum > 0) decimals = axisYDigitNum;
        else if (digicount > 0) decimals = digicount;
        else decimals = 1;

        // Never more than four decimals, even when axisYDigitNum asks for more.
        if (decimals > 4) decimals = 4;

        // The first label is found by stepping from 0 one interval at a time, and count flips at
        // each step, so it is true on even multiples of interval. The loop below uses it to draw
        // grid lines at 0, 2·interval, 4·interval and so on.
        if (this.axisYMin > 0) {
            while (this.axisYMin > value) {
                value += interval;
                if (count) count = false;
                else count = true;
            }
        } else if (this.axisYMin < 0) {
            // For a negative minimum the stepping stops at the first multiple not above axisYMin +
            // interval; e.g. axisYMin -10 with interval 5 stops at -5 with count false, so -5 gets
            // a label but no grid line.
            while (this.axisYMin + interval < value) {
                value -= interval;
                if (count) count = false;
                else count = true;
            }
        } else {
            value = 0;
        }
        pos = (float) (chartArea.bottom - yrange * (value - this.axisYMin));

        String axisYFormat = "%1$1." + Integer.valueOf(decimals).toString() + "f";
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTypeface(axisFont);
        textPaint.setTextSize(axisFontSize);
        textPaint.setAntiAlias(true);

        Paint gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);

        //Labels on every step, grid lines on every other step
        while (pos > chartArea.top) {
            String labelText = String.format(axisYFormat, value);
            Rect textSize = GetTextSize(labelText, textPaint);
            canvas.drawText(labelText, yaxisArea.right - textSize.width() - 8, pos + (textSize.height() / 2), textPaint);
            if (count) {
                canvas.drawLine(xaxisArea.left, pos, xaxisArea.right, pos, gridPaint);
            }
            value += interval;
            pos -= spacing;
            if (count) count = false;
            else count = true;
        }

        //Label (The string is displayed vertically)
        Rect textSize = GetTextSize(axisYLabel, textPaint);

        Path path = new Path();
        // The path runs upward from half a text width below the vertical middle of the current
        // clip bounds to the top of the Y strip, so drawTextOnPath writes the Y label rotated to
        // read from bottom to top.
        path.moveTo(yaxisArea.left + (textSize.height() / 2) + 3, (canvas.getClipBounds().bottom - canvas.getClipBounds().top) / 2 + textSize.width() / 2);
        path.lineTo(yaxisArea.left + (textSize.height() / 2) + 3, yaxisArea.top);

        canvas.drawTextOnPath(axisYLabel, path, 0, 0, textPaint);
    }

    /**
     * Rebuilds chartBmp at chartArea's size and draws the series into it as joined segments in
     * bitmap coordinates, with the origin at chartArea's top-left and y growing downward. It
     * returns without touching the bitmap when the range is empty or inverted or there is no data.
     */
    private void plotPoints() {

        if (axisXMax <= axisXMin) return;
        if (axisYMax <= axisYMin) return;
        if (graphXData == null) return;

        int length = graphXData.length;

        if (length <= 0) return;

        try {
            // During a gesture the old bitmap is kept, and plotEnable tells onDraw not to reset
            // the offsets.
            if (moveChart) {
                //When the view is moving, it does not plot.
                plotEnable = false;
            } else {
                // Pixels per data unit; e.g. height 400 and range 0..100 give yrange 4, so y 25
                // lands 400 - 25·4 = 300 px from the top.
                double xrange = chartArea.width() / (axisXMax - axisXMin); //Left side and right side axis is adjusted
                double yrange = chartArea.height() / (axisYMax - axisYMin);//Top and bottom axis is adjusted

                int stX = 0;
                int stY = 0;
                int xp = 0;
                int yp = 0;

                double xValue;
                double yValue;

                boolean firstplot = false;
                boolean lastplot = false;

                // The previous bitmap's pixels are freed; the field is reassigned right after, so
                // the recycled bitmap is never drawn.
                if (chartBmp != null) {
                    chartBmp.recycle();
                }
                //Create bitmap where the points are plotted.
                chartBmp = Bitmap.createBitmap(chartArea.width(), chartArea.height(), Bitmap.Config.ARGB_8888);
                chartCanvas.setBitmap(chartBmp);
                //This is for plotting. And not be drawn to screen.
                Paint linePaint = new Paint();
                linePaint.setColor(graphColor);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setAntiAlias(true);
                linePaint.setStrokeWidth(1.5f);

                for (int i = 0; i < length; i++) {
                    xValue = graphXData[i];
                    yValue = graphYData[i];

                    if (xValue >= axisXMin && xValue <= axisXMax) {
                        // At the first sample inside the range, the segment starts at the sample
                        // before it, which lies left of axisXMin at a negative x, so the line
                        // reaches the left edge; the bitmap bounds cut off the part outside.
                        if (!firstplot && i > 0) {
                            stX = (int) ((graphXData[i - 1] - axisXMin) * xrange);
                            stY = chartArea.height() - (int) ((graphYData[i - 1] - axisYMin) * yrange);
                            firstplot = true;
                        } else if (i <= 0) firstplot = true;

                        xp = (int) ((xValue - axisXMin) * xrange);
                        yp = chartArea.height() - (int) ((yValue - axisYMin) * yrange);

                        chartCanvas.drawLine(stX, stY, xp, yp, linePaint);

                        stX = xp;
                        stY = yp;
                    }

                    // Only the first sample past axisXMax is joined, so the trace reaches the
                    // right edge without drawing the rest of the data.
                    if (xValue > axisXMax && !lastplot) {
                        xp = (int) ((xValue - axisXMin) * xrange);
                        yp = chartArea.height() - (int) ((yValue - axisYMin) * yrange);
                        chartCanvas.drawLine(stX, stY, xp, yp, linePaint);

                        stX = xp;
                        stY = yp;
                        lastplot = true;
                    }
                }
            }
        } catch (RuntimeException e) {
            // A runtime failure is logged and the method returns; whatever was already drawn stays
            // in chartBmp.
            Log.e("PlotPoints", e.toString());
        }
    }


    /***********************************************************************
     * Touch
     ***********************************************************************/

    public boolean checkTapPos(float xpos, float ypos) {
        // True only when the series is non-empty and the point, in this view's pixels, lies inside
        // chartArea, edges included.
        boolean result = false;

        if (graphXData == null || graphYData == null) {
            return result;
        }

        if (graphYData.length > 0) {
            if (ypos >= chartArea.top && ypos <= chartArea.bottom) {
                if (xpos >= chartArea.left && xpos <= chartArea.right) {
                    result = true;
                }
            }
        }

        return result;
    }

    //Purpose:
    //Single touch is detected or not.
    //return value:
    //If touch position is on the cursor, returns the true.
    public boolean selectCursor(float xpos, float ypos) {
        // Only horizontal distance is tested: a cursor counts as touched when its pixel column is
        // within 80 px of xpos. Cursor 0 is checked first, so it wins when both are in reach. The
        // result is stored in cursorTouch, which setCursorPos needs before it will drag.
        boolean touch = false;
        int toucharea = 80;

        //Detect a touch to cursor or not.
        if (cursorActive) {
            if ((cursor[0].pos >= (xpos - toucharea)) && (cursor[0].pos <= (xpos + toucharea))) {
                cursorSelect = 0;
                touch = true;
            } else if ((cursor[1].pos >= (xpos - toucharea)) && (cursor[1].pos <= (xpos + toucharea))) {
                cursorSelect = 1;
                touch = true;
            }
        }

        cursorTouch = touch;
        return touch;
    }


    //Purpose:
    //Final position is decided.
    public void setCursorPos(float xpos, float ypos, boolean doubleTap) {
        // A double tap drops both cursors 30 px either side of the tap; otherwise only the
        // selected cursor follows xpos, and only after selectCursor has found a touch. Each pixel
        // column is turned back into a data x, then setCursorOnPlot snaps it to a sample and
        // recomputes the column.
        if (doubleTap) {
            //Positions are calculated from status of axis.
            //Each cursor is located in every different fixed width(px).
            cursor[0].pos = (int) xpos - 30;
            cursor[1].pos = (int) xpos + 30;

            //X axis value is calculated from cursor position.
            cursor[0].xValue = (float) (((cursor[0].pos - chartArea.left) / (chartArea.width() / (axisXMax - axisXMin))) + axisXMin);
            // Example: chartArea.left 50, width 600 and range 0..250 (2.4 px per unit) with a tap
            // at 350 put cursor 0 at 320, so 270/2.4 = 112.5, and cursor 1 at 380, giving 137.5;
            // the float cast trims precision.
            cursor[1].xValue = (float) (((cursor[1].pos - chartArea.left) / (chartArea.width() / (axisXMax - axisXMin))) + axisXMin);

        } else {
            if (cursorTouch) {
                cursor[cursorSelect].pos = (int) xpos;

                //X axis value is calculated from cursor position.
                cursor[cursorSelect].xValue = (float) (((cursor[cursorSelect].pos - chartArea.left) / (chartArea.width() / (axisXMax - axisXMin))) + axisXMin);
            }
        }

        //Dx, Dy value is calculated from current position.
        setCursorOnPlot();

        invalidate();
    }

    /**
     * Toggles the cursor display when the tap is inside the chart, placing the cursors around the
     * tap whether it turns them on or off, and returns the new state. An empty series returns
     * false at once; a null series falls through, and checkTapPos then returns false.
     */
    public boolean setCursorActive(float xpos, float ypos) {
        boolean result = false;

        if (graphYData != null && graphYData.length < 1) {
            return result;
        }

        if (this.checkTapPos(xpos, ypos)) {
            this.cursorActive = !this.cursorActive;
            this.setCursorPos(xpos, ypos, true);
        }

        result = this.cursorActive;
        return result;
    }

    public boolean setTop5Cursor(double[] top5) {
        boolean result = false;

        // A first value of -1 means no position was given, and nothing changes. Otherwise the
        // array needs at least two elements, and a second value of -1 makes both cursors share the
        // first.
        if (top5[0] != -1) {

            initAxisX();
            initAxisY();

            this.cursor[0].xValue = top5[0];
            if (top5[1] != -1) this.cursor[1].xValue = top5[1];
            else this.cursor[1].xValue = top5[0];

            // The bitmap is rebuilt for the reset range before snapping, and snapping also
            // recomputes each cursor's pixel column, which needs chartArea from the first draw;
            // the view is not invalidated here.
            this.plotPoints();
            this.setCursorOnPlot();

            this.cursorActive = true;
            this.cursorSelect = 0;

            result = true;
        }
        return result;
    }

    //Purpose:
    //A position of 2 cursors and x-position are corrected.
    private void setCursorOnPlot() {

        // Moves each cursor's xValue to the nearer of the two samples around it and sets yValue to
        // that sample's y, then derives both pixel columns. A cursor past the last sample snaps to
        // the last one, and a series of one sample snaps both cursors to it.
        if (axisXMax > axisXMin && axisYMax > axisYMin && graphXData != null && graphXData.length > 0) {

            double leftplot, rightplot;

            // use half interval between two plots as margin
            int length = graphXData.length;
            boolean[] cursorplot = new boolean[2];

            // cursorplot marks a cursor as done, so only the first matching bracket is used; the
            // search needs graphXData in ascending order.
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < 2; j++) {
                    // A cursor before the first sample takes the first bracket, so it snaps to that
                    // sample.
                    if (!cursorplot[j] && i != length - 1 && (i == 0 || graphXData[i] <= cursor[j].xValue) && graphXData[i + 1] >= cursor[j].xValue) {
                        if (graphXData[i] < axisXMin) {
                            leftplot = axisXMin;
                            rightplot = graphXData[i + 1];
                        } else {
                            leftplot = graphXData[i];
                            rightplot = graphXData[i + 1];
                        }

                        // Example: with samples every 10, xValue 112.5 matches i = 11 (110..120)
                        // and the midpoint is 115, so the cursor snaps to 110 and takes
                        // graphYData[11]. When the left sample lies below axisXMin, the cursor is
                        // placed at axisXMin but keeps that sample's y.
                        double plotrange = rightplot - leftplot;

                        //Find where current cursor position is located.
                        if (cursor[j].xValue <= (plotrange / 2) + graphXData[i]) {
                            cursor[j].xValue = leftplot;
                            cursor[j].yValue = graphYData[i];
                        } else {
                            cursor[j].xValue = rightplot;
                            cursor[j].yValue = graphYData[i + 1];
                        }
                        cursorplot[j] = true;
                    } else if (!cursorplot[j] && i == length - 1) {
                        cursor[j].xValue = graphXData[i];
                        cursor[j].yValue = graphYData[i];
                        cursorplot[j] = true;
                    }
                }
            }
        }

        //Actual position on screen are calculated from each x value.
        cursor[0].pos = (int) (chartArea.left + ((cursor[0].xValue - axisXMin) * chartArea.width() / (axisXMax - axisXMin)));
        // Column = chartArea.left + (xValue - axisXMin) · width / range, so a cursor outside the
        // visible range gets a column outside chartArea.
        cursor[1].pos = (int) (chartArea.left + ((cursor[1].xValue - axisXMin) * chartArea.width() / (axisXMax - axisXMin)));
    }


    /**
     * Draws both cursor lines and the band between them clipped to chartArea, then opens the clip
     * to the whole canvas to add the selected cursor's drag triangles above and below the chart.
     */
    private void drawCursor(Canvas canvas) {


        if (!cursorActive) {
            return;
        }

        Paint cursorPaint = new Paint();
        Paint bandPaint = new Paint();

        cursorPaint.setColor(cursorColor);
        cursorPaint.setStyle(Paint.Style.FILL);
        bandPaint.setColor(bandColor);
        cursorPaint.setStyle(Paint.Style.FILL);

        canvas.clipRect(chartArea, Region.Op.REPLACE); //Keep cursor lines and band inside the chart area.

        canvas.drawLine(this.cursor[0].pos, this.chartArea.top, this.cursor[0].pos, this.chartArea.bottom, cursorPaint);
        canvas.drawLine(this.cursor[1].pos, this.chartArea.top, this.cursor[1].pos, this.chartArea.bottom, cursorPaint);


        // The band spans from the smaller column to the larger, since the cursors can cross while
        // dragged.
        if (this.cursor[0].pos < this.cursor[1].pos) {
            canvas.drawRect(this.cursor[0].pos, this.chartArea.top, this.cursor[1].pos, this.chartArea.bottom, bandPaint);
        } else {
            canvas.drawRect(this.cursor[1].pos, this.chartArea.top, this.cursor[0].pos, this.chartArea.bottom, bandPaint);
        }

        canvas.clipRect(canvasArea, Region.Op.REPLACE); //Triangles are drawn outside the chart area.

        //Draw triangles for drag
        Path path = new Path();
        // Triangles are drawn only while the selected cursor is strictly inside the chart
        // horizontally; each is 14 px wide and 12 px tall, with its tip on the chart edge.
        if (cursor[cursorSelect].pos > chartArea.left && cursor[cursorSelect].pos < chartArea.right) {
            path.moveTo(this.cursor[cursorSelect].pos, this.chartArea.bottom);
            path.lineTo(this.cursor[cursorSelect].pos - 7, this.chartArea.bottom + 12);
            path.lineTo(this.cursor[cursorSelect].pos + 7, this.chartArea.bottom + 12);
            canvas.drawPath(path, cursorPaint);
            path.moveTo(this.cursor[cursorSelect].pos, this.chartArea.top);
            path.lineTo(this.cursor[cursorSelect].pos - 7, this.chartArea.top - 12);
            path.lineTo(this.cursor[cursorSelect].pos + 7, this.chartArea.top - 12);
            canvas.drawPath(path, cursorPaint);
        }
    }


    /***********************************************************************
     * Driving axis
     ***********************************************************************/

    public void zoom(float distanceX, float distanceY, float focasX, float focasY) {
        // Zooms each axis on its own; a zero distance skips that axis, and the view redraws only
        // when at least one range changed.
        boolean resultX = false;
        boolean resultY = false;

        if (distanceX != 0) {
            resultX = zoomX(distanceX, focasX);
        }

        if (distanceY != 0) {
            resultY = zoomY(distanceY, focasY);
        }

        if (resultX || resultY) {
            invalidate();
        }
    }


    /**
     * A positive distance widens the range (zooms out) by twice that many pixels' worth of data,
     * split around the focus so the side nearer the focus moves less; a negative distance narrows
     * it.
     */
    private boolean zoomX(float distance, float focas) {
        double sepDistance = (axisXMax - axisXMin) / this.chartArea.width() * distance;
        double rate = (focas - this.chartArea.left) / this.chartArea.width();

        // Example: range 0..250, width 600 and distance 12 give sepDistance 5; a focus at left +
        // 150 gives rate 0.25, so the range becomes -2.5..257.5.
        double currentXMin = (axisXMin - sepDistance * rate * 2);
        double currentXMax = (axisXMax + sepDistance * (1 - rate) * 2);

        // Going past the lower limit moves the excess onto the upper end before clamping; with
        // limits 0..250 the example becomes 0..260, and the upper clamp then gives 0..250.
        if (currentXMin < limitXMin) {
            currentXMax -= currentXMin - limitXMin;
            currentXMin = limitXMin;
        }
        if (currentXMax > limitXMax) {
            currentXMax = limitXMax;
        }

        boolean result = false;

        // A result that covers exactly the full limits is reported as no change, and the range and
        // offsets stay as they were.
        if (currentXMin == limitXMin && currentXMax == limitXMax) {
            result = false;
        } else {
            // The offsets are measured from the range of the last plot, in pixels of the range
            // before this step, so chartBmp is stretched toward the new range until the next
            // replot.
            this.distanceLeft = ((oldAxisXMin - currentXMin) * this.chartArea.width() / (this.axisXMax - this.axisXMin));
            this.distanceRight = ((oldAxisXMax - currentXMax) * this.chartArea.width() / (this.axisXMax - this.axisXMin));
            setAxisX(currentXMin, currentXMax);
            result = true;
        }

        return result;

    }


    /**
     * Works like zoomX, with rate measured from the top: a focus at the top keeps axisYMax fixed
     * and puts the whole change on axisYMin.
     */
    private boolean zoomY(float distance, float focas) {
        double sepDistance = ((this.axisYMax - this.axisYMin) / this.chartArea.height()) * distance;
        double rate = (focas - this.chartArea.top) / this.chartArea.height();

        double currentYMin = this.axisYMin - ((1 - rate) * sepDistance * 2);
        double currentYMax = this.axisYMax + (rate * sepDistance * 2);

        if (currentYMin < limitYMin) {
            currentYMax -= currentYMin - limitYMin;
            currentYMin = limitYMin;
        }
        if (currentYMax > limitYMax) {
            currentYMax = limitYMax;
        }

        boolean result = false;

        if (currentYMin == limitYMin && currentYMax == limitYMax) {
            result = false;
        } else {
            // Each edge of the bitmap moves by how far its end of the range has moved since the
            // last plot, in pixels of the current range.
            this.distanceTop = ((currentYMax - this.oldAxisYMax) / (this.axisYMax - this.axisYMin)) * this.chartArea.height();
            this.distanceBottom = ((currentYMin - this.oldAxisYMin) / (this.axisYMax - this.axisYMin)) * this.chartArea.height();
            setAxisY(currentYMin, currentYMax);
            result = true;
        }

        return result;
    }


    /**
     * Shifts the visible ranges by pixel distances; a zero distance skips that axis, and the view
     * redraws only when a range changed.
     */
    public void pan(float distanceX, float distanceY) {
        boolean resultX = false;
        boolean resultY = false;

        if (distanceX != 0) {
            resultX = panX(distanceX);
        }

        if (distanceY != 0) {
            resultY = panY(distanceY);
        }

        if (resultX || resultY) {
            invalidate();
        }
    }


    /**
     * Moves the range by distance pixels' worth of data; the clamps below push the other end back
     * by the same amount, so the width stays the same unless it is wider than the limits.
     */
    private boolean panX(float distance) {
        boolean result = false;
        double sepDistance = (axisXMax - axisXMin) / this.chartArea.width() * distance;

        double currentXMin = axisXMin + sepDistance;
        double currentXMax = axisXMax + sepDistance;


        if (currentXMin < limitXMin) {
            currentXMax -= currentXMin - limitXMin;
            currentXMin = limitXMin;
        }

        if (currentXMax > limitXMax) {
            currentXMin -= currentXMax - limitXMax;
            currentXMax = limitXMax;
        }

        if (currentXMin == limitXMin && currentXMax == limitXMax) {
            result = false;
        } else {
            // Both edges get the same offset, so the bitmap slides without stretching. Example:
            // limits 0..1000, last plotted range 100..350, width 600 and distance 60 give
            // sepDistance 25 and a range of 125..375; distanceLeft = (100 - 125) / 250 · 600 =
            // -60, so the old plot moves 60 px left.
            this.distanceLeft = ((oldAxisXMin - currentXMin) / (axisXMax - axisXMin)) * this.chartArea.width();
            this.distanceRight = this.distanceLeft;
            setAxisX(currentXMin, currentXMax);
            result = true;
        }

        return result;

    }


    /**
     * A positive distance lowers both ends of the Y range, so the data moves up the screen; the
     * clamps keep the height as in panX.
     */
    private boolean panY(float distance) {
        boolean result = false;
        double sepDistance = ((this.axisYMax - this.axisYMin) / this.chartArea.height()) * distance;

        double currentYMin = this.axisYMin - sepDistance;
        double currentYMax = this.axisYMax - sepDistance;


        if (currentYMin < limitYMin) {
            currentYMax -= currentYMin - limitYMin;
            currentYMin = limitYMin;
        }
        if (currentYMax > limitYMax) {
            currentYMin += limitYMax - currentYMax;
            currentYMax = limitYMax;
        }

        if (currentYMin == this.limitYMin && currentYMax == this.limitYMax) {
            result = false;
        } else {
            // Example: height 400, last plotted range 0..100 and distance 40 give -10..90 when the
            // limits allow it, and distanceTop = -40, so the bitmap moves 40 px up.
            this.distanceTop = ((currentYMin - oldAxisYMin) / (axisYMax - axisYMin)) * this.chartArea.height();
            this.distanceBottom = this.distanceTop;
            this.setAxisY(currentYMin, currentYMax);
            result = true;
        }

        return result;
    }


    /**
     * Sets the X range and, once both cursors have a pixel column, recomputes the columns from
     * their data x values so they stay on the same samples.
     */
    private void setAxisX(double axisXMin, double axisXMax) {
        this.axisXMin = axisXMin;
        this.axisXMax = axisXMax;

        if (cursor[0].pos != -1 && cursor[1].pos != -1) {
            this.cursor[0].pos = (int) (this.chartArea.left + ((cursor[0].xValue - this.axisXMin) * this.chartArea.width() / (this.axisXMax - this.axisXMin)));
            this.cursor[1].pos = (int) (this.chartArea.left + ((cursor[1].xValue - this.axisXMin) * this.chartArea.width() / (this.axisXMax - this.axisXMin)));
        }
    }

    /**
     * Only the range changes; the cursors are vertical lines and do not depend on the Y range.
     */
    private void setAxisY(double axisYMin, double axisYMax) {
        this.axisYMin = axisYMin;
        this.axisYMax = axisYMax;

    }

    /**
     * Resets the visible range to the limits from setGraphData, discarding zoom and pan.
     */
    private void initAxisX() {
        this.axisXMin = this.limitXMin;
        this.axisXMax = this.limitXMax;
    }

    private void initAxisY() {
        this.axisYMin = this.limitYMin;
        this.axisYMax = this.limitYMax;
    }

    public int getCursorSelect() {
        return cursorSelect;
    }

    public boolean getCursorTouch() {
        return cursorTouch;
    }

    /**
     * While true, a non-double-tap setCursorPos moves the selected cursor.
     */
    public void setCursorTouch(boolean touch) {
        cursorTouch = touch;
    }

    public boolean getCursorActive() {
        return cursorActive;
    }

    /**
     * Sets the flag only: the cursors are not placed and no redraw is requested.
     */
    public void setCursorActive(boolean active) {
        cursorActive = active;
    }


    public boolean getMoveChart() {
        return this.moveChart;
    }


    /**
     * No redraw is requested here. While the flag is true plotPoints keeps the old bitmap; the
     * first draw after it turns false replots, unless the cursor is shown and nothing changed, and
     * clears the offsets.
     */
    public void setMoveChart(boolean move) {
        this.moveChart = move;
    }

    /**
     * Measures the bounds of the glyphs actually drawn for the text, not the font's line height;
     * GetTextWidth and GetTextSize use the same measure.
     */
    private float GetTextHeight(String aText,
                                Paint p) {
        Rect txt = new Rect();

        p.getTextBounds(aText, 0, aText.length(), txt);

        return txt.height();
    }

    private float GetTextWidth(String aText,
                               Paint p) {
        Rect txt = new Rect();

        p.getTextBounds(aText, 0, aText.length(), txt);

        return txt.width();
    }

    /**
     * Returns the whole bounds rectangle, whose width and height the axis code uses to centre
     * labels.
     */
    private Rect GetTextSize(String aText,
                             Paint p) {
        Rect result = new Rect();
        p.getTextBounds(aText, 0, aText.length(), result);

        return result;
    }


}
