/*
 * Draws a horizontal progress bar shaped as a pill with semicircular ends, a plain rectangle or a
 * rounded rectangle, chosen by the int field shape. The constructors read XML attributes into
 * fields and then build the Paint objects from those fields, so the read must come first. Each
 * onDraw paints the track, then the primary fill in a flat color or a LinearGradient, then an
 * optional secondary fill on top, and finally an optional outline. Sizes come from getWidth and
 * getHeight, rounded down to even numbers. setProgress and setSecondaryProgress clamp their value
 * to 0..max, redraw, and notify an optional ProgressListener.
 */
package com.valvirex.vulture.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.valvirex.android.R;

/**
 * ProgressBar类继承了View实现自定义ProgressBar
 */
public class CircleProgressBar extends View {

    /** 画笔对象 */
    private Paint progressPaint, gradientPaint, trackPaint, secondaryPaint, thumbPaint, strokePaint;

    /** 最大进度 */
    private int max;

    /** 当前进度 */
    private int progress;

    /** 底板背景颜色 */
    private int trackColor;

    /** 当前进度颜色 */
    private int progressColor;

    /** 填充图块 */
    private int thumbColor;

    /** 进度条内边距 */
    private int innerPadding;

    /** 第二进度条（表示可更新的或者缓冲进度条） */
    private boolean secondaryEnabled;

    /** 可更新的或者缓冲进度 */
    private int secondaryProgress;

    /** 第二进度条显示类型 */
    private int secondaryMode;

    /** 渐变进度条使能 */
    private boolean gradientEnabled;

    /** 渐变开始 */
    private int gradientStartColor;

    /** 渐变结束 */
    private int gradientEndColor;

    /** 第二进度渐变使能 */
    private boolean secondaryGradient;

    /** 第二进度渐变开始 */
    private int secondaryGradientStart;

    /** 第二进度渐变结束 */
    private int secondaryGradientEnd;

    /** ProgressBar形状 */
    private int shape = SHAPE_ROUND;

    /** 进度条圆角大小 */
    private int cornerRadius;

    /** 边框使能 */
    private boolean strokeEnabled = false;

    /** 边框宽度 */
    private int strokeWidth;

    /** 边框颜色 */
    private int strokeColor;

    /** 监听对象 */
    private ProgressListener progressListener;

    /** 进度条形状 */
    public enum Shape {
        /**
         * Public form of the shape choice. setShape maps each constant to the int code
         * SHAPE_ROUND, SHAPE_RECT or SHAPE_ROUND_RECT, and onDraw switches on that code.
         */
        ROUND, RECT, ROUND_RECT
    }

    /**
     * There is no XML here, so attrs is null and readAttributes falls back to its default values.
     */
    public CircleProgressBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * readAttributes resolves attributes from attrs alone, so defStyleAttr reaches only the
     * superclass.
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Order matters: createPaints copies the colors and the stroke width read here into the Paint
     * objects.
     */
    private void initialize(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        createPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The TypedArray is recycled at the end of this method, so every read has to come before
        // a.recycle().
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZzHorizontalProgressBar);

        // Defaults are max 100 and progress 0. XML values are not clamped here, unlike values
        // passed to setProgress.
        max = a.getInteger(R.styleable.ZzHorizontalProgressBar_zpb_max, 100);
        progress = a.getInteger(R.styleable.ZzHorizontalProgressBar_zpb_progress, 0);

        trackColor = a.getColor(R.styleable.ZzHorizontalProgressBar_zpb_trackColor, 0xff3f51b5);
        progressColor = a.getColor(R.styleable.ZzHorizontalProgressBar_zpb_progressColor, 0xffff4081);
        thumbColor = a.getColor(R.styleable.ZzHorizontalProgressBar_zpb_thumbColor, 0xffff4081);
        // Dimension attributes are converted to whole pixels. innerPadding shrinks only the
        // progress layers, not the track or the outline.
        innerPadding = a.getDimensionPixelSize(R.styleable.ZzHorizontalProgressBar_zpb_innerPadding, 0);

        secondaryEnabled = a.getBoolean(R.styleable.ZzHorizontalProgressBar_zpb_secondaryEnabled, false);
        secondaryProgress = a.getInteger(R.styleable.ZzHorizontalProgressBar_zpb_secondaryProgress, 0);
        // The default 0 equals SECONDARY_KNOB_ABSORPT. With the round shape and secondaryGradient
        // off, the secondary progress is then drawn as a single knob.
        secondaryMode = a.getInteger(R.styleable.ZzHorizontalProgressBar_zpb_secondaryMode, 0);
        gradientEnabled = a.getBoolean(R.styleable.ZzHorizontalProgressBar_zpb_gradientEnabled, false);
        gradientStartColor = a.getColor(R.styleable.ZzHorizontalProgressBar_zpb_gradientStartColor, 0xffff4081);
        gradientEndColor = a.getColor(R.styleable.ZzHorizontalProgressBar_zpb_gradientEndColor, 0xffff4081);
        secondaryGradient = a.getBoolean(R.styleable.ZzHorizontalProgressBar_zpb_secondaryGradient, false);
        // Default SHAPE_ROUND. A value outside the three shape codes matches no case in onDraw,
        // and nothing is painted.
        shape = a.getInt(R.styleable.ZzHorizontalProgressBar_zpb_shape, SHAPE_ROUND);
        secondaryGradientStart = a.getColor(R.styleable.ZzHorizontalProgressBar_zpb_secondaryGradientStart, 0xffff4081);
        secondaryGradientEnd = a.getColor(R.styleable.ZzHorizontalProgressBar_zpb_secondaryGradientEnd, 0xffff4081);
        // cornerRadius defaults to 20 px and is used only by the rounded-rect shape.
        cornerRadius = a.getDimensionPixelSize(R.styleable.ZzHorizontalProgressBar_zpb_cornerRadius, 20);
        strokeEnabled = a.getBoolean(R.styleable.ZzHorizontalProgressBar_zpb_strokeEnabled, false);
        // strokeWidth defaults to 1 px. Half of it, by integer division, insets the rounded-rect
        // layers, and for a width of 1 that half is 0.
        strokeWidth = a.getDimensionPixelSize(R.styleable.ZzHorizontalProgressBar_zpb_strokeWidth, 1);
        strokeColor = a.getColor(R.styleable.ZzHorizontalProgressBar_zpb_strokeColor, 0xffff001f);

        a.recycle();
    }

    /**
     * The paints are built once. Later setters for the track, thumb, progress and stroke colors
     * change them in place. The gradient paints get a new shader on every draw instead.
     */
    private void createPaints() {
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setAntiAlias(true);

        // No color is set on gradientPaint or secondaryPaint. Their whole look comes from the
        // LinearGradient installed by the draw methods.
        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setAntiAlias(true);

        secondaryPaint = new Paint();
        secondaryPaint.setStyle(Paint.Style.FILL);
        secondaryPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        // No setter changes strokeWidth, so this paint width and the field used for the insets
        // stay equal.
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each shape draws track, then progress, then outline. So the progress covers the track,
        // and the outline sits above both.
        switch (shape) {
            case SHAPE_ROUND:
                drawRoundTrack(canvas);
                drawRoundProgress(canvas);
                drawRoundStroke(canvas);
                break;
            case SHAPE_RECT:
                drawRectTrack(canvas);
                drawRectProgress(canvas);
                drawRectStroke(canvas);
                break;
            case SHAPE_ROUND_RECT:
                drawRoundRectTrack(canvas);
                drawRoundRectProgress(canvas);
                drawRoundRectStroke(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Paints the primary fill and the optional secondary fill for the pill shape. The fill length
     * is progress/max of the usable width. Width and height are first rounded down to even, so
     * halving them gives whole radii. Example: a 201×40 view with innerPadding 5 gives
     * progressWidth 200, progressHeight 30 and end-cap radius 15.
     */
    private void drawRoundProgress(Canvas canvas) {
        /* 获取进度条当前控件所占宽度 */
        int progressWidth = getWidth();
        /** 调整使得控件里面显示完整进度条 */
        progressWidth = (progressWidth % 2 == 0) ? progressWidth : (progressWidth - 1);

        /** 根据规则分数计算，将0-100范围进度转换为1-0进度 */
        float percentProgress;

        /* 如果进度最大值不为零，则正常计算进度比例，否则进度比例为零 */
        if (max != 0) {
            // Float math keeps small ratios from becoming 0. Example: progress 30 and max 120 give
            // 0.25. Without the guard, max 0 would give a non-finite ratio.
            percentProgress = progress * 1.0F / max;
        } else {
            percentProgress = 0f;
        }

        /* 获取进度条高度 */
        int progressHeight = getHeight() - innerPadding * 2;
        /** 调整使得控件里面显示完整进度条 */
        progressHeight = (progressHeight % 2 == 0) ? progressHeight : (progressHeight - 1);
        // With the gradient on, the length spans the whole width minus the padding on both sides.
        // Example: 0.25 × (200 − 10) = 47.5.
        if (gradientEnabled) {/* 是否使能渐变 */

            /* 根据进度百分比设置绘制进度条长度 */
            float progressWidthT = percentProgress * (progressWidth - innerPadding * 2);

            float[] position = new float[2];
            position[0] = 0f;
            position[1] = 1f;
            int[] color = new int[2];
            color[0] = gradientStartColor;
            color[1] = gradientEndColor;
            // The gradient runs from half a bar height past the left padding to that point plus
            // the fill length. MIRROR reflects the colors beyond those two ends.
            LinearGradient lg = new LinearGradient(innerPadding + progressHeight / 2, innerPadding,
                    innerPadding + progressHeight / 2 + progressWidthT, innerPadding + progressHeight, color, position,
                    Shader.TileMode.MIRROR);
            this.gradientPaint.setShader(lg);

            // The radius is half the view height, or half the even width when the view is no wider
            // than it is tall.
            int roundRadius;
            if (progressWidth > getHeight()) {
                roundRadius = getHeight() / 2;
            } else {
                roundRadius = progressWidth / 2;
            }

            /* 当前进度宽度小于进度高度，圆形进度条绘制平铺不出去 */
            if (progressWidthT < getHeight()) {
                // While the fill is shorter than the view height, only the left end-cap circle is
                // drawn. Example: height 40 and fill 20 give one circle. From a fill of 40 on, a
                // rounded rect of the fill length is drawn instead.
                canvas.drawCircle(innerPadding + progressHeight / 2, innerPadding + progressHeight / 2,
                        progressHeight / 2, gradientPaint);
            } else {
                canvas.drawRoundRect(
                        new RectF(innerPadding, innerPadding, innerPadding + progressWidthT, innerPadding + progressHeight),
                        roundRadius, roundRadius, gradientPaint);
            }
        } else {/* 不使能渐变，直接画上单一进度颜色 */

            /* 根据进度百分比设置绘制进度条长度 */
            float progressWidthT = percentProgress * (progressWidth - innerPadding * 2 - progressHeight);

            // The flat path subtracts one bar height from the length, because the two caps each
            // add half a height. At ratio 1 the right cap's edge lands on width − innerPadding: 5
            // + 15 + 150 + 15 = 185 for width 190. At ratio 0 the two caps coincide as one circle.
            progressPaint.setColor(progressColor);
            /* 设置圆角，绘制进度条左端 */
            canvas.drawCircle(innerPadding + progressHeight / 2, innerPadding + progressHeight / 2,
                    progressHeight / 2, progressPaint);
            /* 绘制进度条右端 */
            canvas.drawCircle(innerPadding + progressHeight / 2 + progressWidthT, innerPadding + progressHeight / 2,
                    progressHeight / 2, progressPaint);
            /* 绘制进度条中间 */
            canvas.drawRect(
                    new RectF(innerPadding + progressHeight / 2, innerPadding, progressWidthT + innerPadding
                            + progressHeight / 2, innerPadding + progressHeight), progressPaint);
        }
        // The secondary layer is drawn after the primary one, so it covers the primary fill
        // wherever the two overlap.
        if (secondaryEnabled) {/* 是否使能第二进度画笔 */

            /* 根据规则分数计算，将0-100范围进度转换为1-0进度 */
            float secondPercentProgress;
            /* 如果进度最大值不为零，则正常计算进度比例，否则进度比例为零 */
            if (max != 0) {
                // Same ratio rule as the primary progress, applied to secondaryProgress against
                // the same max.
                secondPercentProgress = secondaryProgress * 1.0F / max;
            } else {
                secondPercentProgress = 0f;
            }

            /* 获取进度条高度 */
            progressHeight = getHeight() - innerPadding * 2;
            if (progressHeight % 2 != 0) {
                progressHeight -= 1;
            }
            // With the secondary gradient on, the drawing repeats the primary gradient logic,
            // using the secondary colors and secondaryPaint.
            if (secondaryGradient) {/* 是否使能第二进度渐变 */

                /* 根据进度百分比设置绘制进度条长度 */
                float progressWidthT = secondPercentProgress * (progressWidth - innerPadding * 2);

                float[] position = new float[2];
                position[0] = 0f;
                position[1] = 1f;
                int[] color = new int[2];
                color[0] = secondaryGradientStart;
                color[1] = secondaryGradientEnd;
                LinearGradient lg = new LinearGradient(innerPadding + progressHeight / 2, innerPadding,
                        innerPadding + progressHeight / 2 + progressWidthT, innerPadding + progressHeight, color, position,
                        Shader.TileMode.MIRROR);
                this.secondaryPaint.setShader(lg);

                int roundRadius;
                if (progressWidth > getHeight()) {
                    roundRadius = getHeight() / 2;
                } else {
                    roundRadius = progressWidth / 2;
                }

                /* 当前进度宽度小于进度高度，圆形进度条绘制平铺不出去 */
                if (progressWidthT < getHeight()) {
                    canvas.drawCircle(innerPadding + progressHeight / 2, innerPadding + progressHeight / 2, progressHeight / 2,
                            secondaryPaint);
                } else {
                    canvas.drawRoundRect(
                            new RectF(innerPadding, innerPadding, innerPadding + progressWidthT, innerPadding + progressHeight),
                            roundRadius, roundRadius, secondaryPaint);
                }
            } else {/* 不使能渐变，直接画上单一进度颜色 */
                // Knob mode draws one thumbColor circle centered at the secondary position.
                // Example: padding 5, bar height 30, width 200 and ratio 0.5 give a center of 5 +
                // 15 + 95 = 115.
                if (secondaryMode == SECONDARY_KNOB_ABSORPT) {/* 吸收模式 */
                    /* 根据进度百分比设置绘制进度条起点 */
                    float thumbCenterX = innerPadding + progressHeight / 2 + secondPercentProgress
                            * (progressWidth - innerPadding * 2);

                    // A center past width − padding − radius would push the circle outside the
                    // padding, so it is moved left by a full bar height. Example: ratio 1 gives
                    // center 210, beyond the limit of 180, so the circle is drawn at 180 and its
                    // edge ends at 195.
                    if (thumbCenterX < progressWidth - innerPadding - progressHeight / 2) {
                        canvas.drawCircle(thumbCenterX, innerPadding + progressHeight / 2, progressHeight / 2, thumbPaint);
                    } else {
                        canvas.drawCircle((thumbCenterX - progressHeight), innerPadding + progressHeight / 2,
                                progressHeight / 2, thumbPaint);
                    }
                } else {/* 混合模式 */

                    /* 根据进度百分比设置绘制进度条长度 */
                    float progressWidthT = secondPercentProgress * (progressWidth - innerPadding * 2 - progressHeight);

                    // Any secondaryMode other than SECONDARY_KNOB_ABSORPT draws a second pill in
                    // thumbColor, built the same way as the flat primary fill.
                    thumbPaint.setColor(thumbColor);
                    /* 设置圆角，绘制进度条左端 */
                    canvas.drawCircle(innerPadding + progressHeight / 2, innerPadding + progressHeight / 2,
                            progressHeight / 2, thumbPaint);
                    /* 绘制进度条右端 */
                    canvas.drawCircle(innerPadding + progressHeight / 2 + progressWidthT, innerPadding + progressHeight / 2,
                            progressHeight / 2, thumbPaint);
                    /* 绘制进度条中间 */
                    canvas.drawRect(
                            new RectF(innerPadding + progressHeight / 2, innerPadding, progressWidthT + innerPadding
                                    + progressHeight / 2, innerPadding + progressHeight), thumbPaint);
                }
            }
        }
    }

    /**
     * The rectangle shape draws both layers as plain rects starting at the left padding, with
     * length ratio × (width − 2·padding) and no end caps. Example: ratio 0.5, width 200 and
     * padding 5 give a rect from x 5 to x 100.
     */
    private void drawRectProgress(Canvas canvas) {
        /* 获取进度条当前控件所占宽度 */
        int progressWidth = getWidth();
        /** 调整使得控件里面显示完整进度条 */
        progressWidth = (progressWidth % 2 == 0) ? progressWidth : (progressWidth - 1);

        /** 根据规则分数计算，将0-100范围进度转换为1-0进度 */
        float percentProgress;

        /* 如果进度最大值不为零，则正常计算进度比例，否则进度比例为零 */
        if (max != 0) {
            percentProgress = progress * 1.0F / max;
        } else {
            percentProgress = 0f;
        }

        /* 获取进度条高度 */
        int progressHeight = getHeight() - innerPadding * 2;
        /** 调整使得控件里面显示完整进度条 */
        progressHeight = (progressHeight % 2 == 0) ? progressHeight : (progressHeight - 1);

        // The gradient variant fills the same rect as the flat variant; only the paint differs.
        if (gradientEnabled) {/* 是否使能渐变 */

            /* 根据进度百分比设置绘制进度条长度 */
            float progressWidthT = percentProgress * (progressWidth - innerPadding * 2);

            float[] position = new float[2];
            position[0] = 0f;
            position[1] = 1f;
            int[] color = new int[2];
            color[0] = gradientStartColor;
            color[1] = gradientEndColor;
            LinearGradient lg = new LinearGradient(innerPadding + progressHeight / 2, innerPadding,
                    innerPadding + progressHeight / 2 + progressWidthT, innerPadding + progressHeight, color, position,
                    Shader.TileMode.MIRROR);
            this.gradientPaint.setShader(lg);

            int roundRadius;
            if (progressWidth > getHeight()) {
                roundRadius = getHeight() / 2;
            } else {
                roundRadius = progressWidth / 2;
            }
            canvas.drawRect(
                    new RectF(innerPadding, innerPadding, innerPadding + progressWidthT, innerPadding + progressHeight),
                    gradientPaint);
        } else {/* 不使能渐变，直接画上单一进度颜色 */

            /* 根据进度百分比设置绘制进度条长度 */
            float progressWidthT = percentProgress * (progressWidth - innerPadding * 2);

            progressPaint.setColor(progressColor);
            /* 设置矩形，绘制进度条 */
            canvas.drawRect(new RectF(innerPadding, innerPadding, progressWidthT + innerPadding, innerPadding + progressHeight),
                    progressPaint);
        }

        // The secondary rect is drawn over the primary rect, in thumbColor or in its own gradient.
        // secondaryMode is not read for this shape.
        if (secondaryEnabled) {/* 是否使能第二进度画笔 */

            /* 根据规则分数计算，将0-100范围进度转换为1-0进度 */
            float secondPercentProgress;
            /* 如果进度最大值不为零，则正常计算进度比例，否则进度比例为零 */
            if (max != 0) {
                secondPercentProgress = secondaryProgress * 1.0F / max;
            } else {
                secondPercentProgress = 0f;
            }

            /* 获取进度条高度 */
            progressHeight = getHeight() - innerPadding * 2;
            /** 调整使得控件里面显示完整进度条 */
            progressHeight = (progressHeight % 2 == 0) ? progressHeight : (progressHeight - 1);

            if (secondaryGradient) {/* 是否使能第二进度渐变 */

                /* 根据进度百分比设置绘制进度条长度 */
                float progressWidthT = secondPercentProgress * (progressWidth - innerPadding * 2);

                float[] position = new float[2];
                position[0] = 0f;
                position[1] = 1f;
                int[] color = new int[2];
                color[0] = secondaryGradientStart;
                color[1] = secondaryGradientEnd;
                LinearGradient lg = new LinearGradient(innerPadding + progressHeight / 2, innerPadding,
                        innerPadding + progressHeight / 2 + progressWidthT, innerPadding + progressHeight, color, position,
                        Shader.TileMode.MIRROR);
                this.secondaryPaint.setShader(lg);

                canvas.drawRect(
                        new RectF(innerPadding, innerPadding, innerPadding + progressWidthT, innerPadding + progressHeight),
                        secondaryPaint);
            } else {/* 不使能渐变，直接画上单一进度颜色 */

                /* 根据进度百分比设置绘制进度条长度 */
                float progressWidthT = secondPercentProgress * (progressWidth - innerPadding * 2);

                thumbPaint.setColor(thumbColor);
                /* 设置矩形，绘制进度条 */
                canvas.drawRect(new RectF(innerPadding, innerPadding, progressWidthT + innerPadding, innerPadding + progressHeight),
                        thumbPaint);
            }
        }
    }

    /**
     * The rounded-rect shape uses the fixed cornerRadius, and insets each layer by half the stroke
     * width on top, bottom and both ends. The fill's right edge is innerPadding + length −
     * strokeWidth/2. Example: strokeWidth 4, padding 0 and length 100 give a rect from x 2 to x
     * 98.
     */
    private void drawRoundRectProgress(Canvas canvas) {
        /* 获取进度条当前控件所占宽度 */
        int progressWidth = getWidth();
        /** 调整使得控件里面显示完整进度条 */
        progressWidth = (progressWidth % 2 == 0) ? progressWidth : (progressWidth - 1);

        /** 根据规则分数计算，将0-100范围进度转换为1-0进度 */
        float percentProgress;

        /* 如果进度最大值不为零，则正常计算进度比例，否则进度比例为零 */
        if (max != 0) {
            percentProgress = progress * 1.0F / max;
        } else {
            percentProgress = 0f;
        }

        /* 获取进度条高度 */
        int progressHeight = getHeight() - innerPadding * 2;
        /** 调整使得控件里面显示完整进度条 */
        progressHeight = (progressHeight % 2 == 0) ? progressHeight : (progressHeight - 1);

        if (gradientEnabled) {/* 是否使能渐变 */

            float progressWidthT = percentProgress * (progressWidth - innerPadding * 2);

            float[] position = new float[2];
            position[0] = 0f;
            position[1] = 1f;
            int[] color = new int[2];
            color[0] = gradientStartColor;
            color[1] = gradientEndColor;
            LinearGradient lg = new LinearGradient(innerPadding + progressHeight / 2, innerPadding,
                    innerPadding + progressHeight / 2 + progressWidthT, innerPadding + progressHeight, color, position,
                    Shader.TileMode.MIRROR);
            this.gradientPaint.setShader(lg);
            // The rect is the same as in the flat branch below; only gradientPaint with its fresh
            // shader differs.
            canvas.drawRoundRect(
                    new RectF(innerPadding + strokeWidth / 2, innerPadding + strokeWidth / 2, innerPadding + progressWidthT
                            - strokeWidth / 2, innerPadding + progressHeight - strokeWidth / 2), cornerRadius, cornerRadius,
                    gradientPaint);
        } else {

            /* 根据进度百分比设置绘制进度条长度 */
            float progressWidthT = percentProgress * (progressWidth - innerPadding * 2);

            progressPaint.setColor(progressColor);
            /* 设置圆角，绘制进度条 */
            canvas.drawRoundRect(
                    new RectF(innerPadding + strokeWidth / 2, innerPadding + strokeWidth / 2, progressWidthT + innerPadding
                            - strokeWidth / 2, innerPadding + progressHeight - strokeWidth / 2), cornerRadius, cornerRadius,
                    progressPaint);
        }

        // As in the other shapes, the secondary layer is drawn last and covers the primary fill
        // where they overlap. secondaryMode is not read for this shape.
        if (secondaryEnabled) {/* 是否使能第二进度画笔 */

            /* 根据规则分数计算，将0-100范围进度转换为1-0进度 */
            float secondPercentProgress;
            /* 如果进度最大值不为零，则正常计算进度比例，否则进度比例为零 */
            if (max != 0) {
                secondPercentProgress = secondaryProgress * 1.0F / max;
            } else {
                secondPercentProgress = 0f;
            }

            /* 获取进度条高度 */
            progressHeight = getHeight() - innerPadding * 2;
            /** 调整使得控件里面显示完整进度条 */
            progressHeight = (progressHeight % 2 == 0) ? progressHeight : (progressHeight - 1);

            if (secondaryGradient) {/* 是否使能第二进度渐变 */

                float progressWidthT = secondPercentProgress * (progressWidth - innerPadding * 2);

                float[] position = new float[2];
                position[0] = 0f;
                position[1] = 1f;
                int[] color = new int[2];
                color[0] = secondaryGradientStart;
                color[1] = secondaryGradientEnd;
                // Unlike the other gradient starts, this one is also shifted inward by half the
                // stroke width at both ends.
                LinearGradient lg = new LinearGradient(innerPadding + progressHeight / 2 + strokeWidth / 2, innerPadding
                        + strokeWidth / 2, innerPadding + progressHeight / 2 + progressWidthT - strokeWidth / 2, innerPadding
                        + progressHeight - strokeWidth / 2, color, position, Shader.TileMode.MIRROR);
                this.secondaryPaint.setShader(lg);
                canvas.drawRoundRect(
                        new RectF(innerPadding + strokeWidth / 2, innerPadding + strokeWidth / 2, innerPadding + progressWidthT
                                - strokeWidth / 2, innerPadding + progressHeight - strokeWidth / 2), cornerRadius, cornerRadius,
                        secondaryPaint);
            } else {

                /* 根据进度百分比设置绘制进度条长度 */
                float progressWidthT = secondPercentProgress * (progressWidth - innerPadding * 2);

                thumbPaint.setColor(thumbColor);
                /* 设置圆角，绘制进度条 */
                canvas.drawRoundRect(
                        new RectF(innerPadding + strokeWidth / 2, innerPadding + strokeWidth / 2, progressWidthT + innerPadding
                                - strokeWidth / 2, innerPadding + progressHeight - strokeWidth / 2), cornerRadius, cornerRadius,
                        thumbPaint);
            }
        }
    }

    /**
     * The background pill is two circles of half the even height joined by a rect, with no
     * innerPadding, so it fills the view. Example: a 201×41 view gives caps centered at x 20 and x
     * 180 with radius 20, and a middle rect from x 20 to x 180.
     */
    private void drawRoundTrack(Canvas canvas) {

        /* 获取进度条背景高度 */
        int trackHeight = getHeight();
        /** 调整使得控件里面显示完整进度条 */
        trackHeight = (trackHeight % 2 == 0) ? trackHeight : (trackHeight - 1);

        /* 获取进度条背景宽度 */
        int trackWidth = getWidth();
        /** 调整使得控件里面显示完整进度条 */
        trackWidth = (trackWidth % 2 == 0) ? trackWidth : (trackWidth - 1);

        /* 绘制进度条背景，设置圆角，绘制进度条左端 */
        canvas.drawCircle(trackHeight / 2, trackHeight / 2, trackHeight / 2, trackPaint);
        /* 绘制进度条背景,设置圆角，绘制进度条右端 */
        canvas.drawCircle(trackWidth - trackHeight / 2, trackHeight / 2, trackHeight / 2, trackPaint);
        /* 绘制进度条背景,设置矩形，绘制进度条中间 */
        canvas.drawRect(new RectF(trackHeight / 2, 0, trackWidth - trackHeight / 2, trackHeight), trackPaint);
    }

    private void drawRoundStroke(Canvas canvas) {
        // The outline is drawn only when strokeEnabled is set. Its corner radius is half the even
        // height, which matches the ends of drawRoundTrack.
        if (strokeEnabled) {

            /* 获取进度条背景高度 */
            int outlineHeight = getHeight();
            /** 调整使得控件里面显示完整进度条 */
            outlineHeight = (outlineHeight % 2 == 0) ? outlineHeight : (outlineHeight - 1);

            /* 获取进度条背景宽度 */
            int outlineWidth = getWidth();
            /** 调整使得控件里面显示完整进度条 */
            outlineWidth = (outlineWidth % 2 == 0) ? outlineWidth : (outlineWidth - 1);

            /* 设置圆角，绘制进度条 */
            canvas.drawRoundRect(new RectF(0, 0, outlineWidth, outlineHeight), outlineHeight / 2, outlineHeight / 2, strokePaint);
        }
    }

    private void drawRectStroke(Canvas canvas) {
        // The outline is drawn only when strokeEnabled is set, as a stroke around the even-rounded
        // view bounds.
        if (strokeEnabled) {

            /* 获取进度条背景高度 */
            int outlineHeight = getHeight();
            /** 调整使得控件里面显示完整进度条 */
            outlineHeight = (outlineHeight % 2 == 0) ? outlineHeight : (outlineHeight - 1);

            /* 获取进度条背景宽度 */
            int outlineWidth = getWidth();
            /** 调整使得控件里面显示完整进度条 */
            outlineWidth = (outlineWidth % 2 == 0) ? outlineWidth : (outlineWidth - 1);

            /* 设置矩形，绘制进度条 */
            canvas.drawRect(new RectF(0, 0, outlineWidth, outlineHeight), strokePaint);
        }
    }

    /**
     * Here this.strokeWidth (pen width) insets the outline by half a line, so the whole stroke
     * stays inside the view.
     */
    private void drawRoundRectStroke(Canvas canvas) {
        // The outline is drawn only when strokeEnabled is set. With the default strokeWidth of 1,
        // the integer half is 0, so the outline rect is not inset.
        if (strokeEnabled) {

            /* 获取进度条背景高度 */
            int outlineHeight = getHeight();
            /** 调整使得控件里面显示完整进度条 */
            outlineHeight = (outlineHeight % 2 == 0) ? outlineHeight : (outlineHeight - 1);

            /* 获取进度条背景宽度 */
            int outlineWidth = getWidth();
            /** 调整使得控件里面显示完整进度条 */
            outlineWidth = (outlineWidth % 2 == 0) ? outlineWidth : (outlineWidth - 1);

            /* 设置圆角矩形，绘制进度条 */
            canvas.drawRoundRect(new RectF(this.strokeWidth / 2, this.strokeWidth / 2, outlineWidth - this.strokeWidth / 2,
                    outlineHeight - this.strokeWidth / 2), cornerRadius, cornerRadius, strokePaint);
        }
    }

    /**
     * The track is a plain rect covering the whole even-rounded view. innerPadding does not apply
     * to it.
     */
    private void drawRectTrack(Canvas canvas) {

        /* 获取进度条背景高度 */
        int trackHeight = getHeight();
        /** 调整使得控件里面显示完整进度条 */
        trackHeight = (trackHeight % 2 == 0) ? trackHeight : (trackHeight - 1);

        /* 获取进度条背景宽度 */
        int trackWidth = getWidth();
        /** 调整使得控件里面显示完整进度条 */
        trackWidth = (trackWidth % 2 == 0) ? trackWidth : (trackWidth - 1);

        /* 绘制进度条背景,设置矩形，绘制进度条 */
        canvas.drawRect(new RectF(0, 0, trackWidth, trackHeight), trackPaint);
    }

    /**
     * The track is inset by half the stroke width and uses cornerRadius, which gives it the same
     * rect as the outline in drawRoundRectStroke.
     */
    private void drawRoundRectTrack(Canvas canvas) {

        /* 获取进度条背景高度 */
        int trackHeight = getHeight();
        /** 调整使得控件里面显示完整进度条 */
        trackHeight = (trackHeight % 2 == 0) ? trackHeight : (trackHeight - 1);

        /* 获取进度条背景宽度 */
        int trackWidth = getWidth();
        /** 调整使得控件里面显示完整进度条 */
        trackWidth = (trackWidth % 2 == 0) ? trackWidth : (trackWidth - 1);

        /* 绘制进度条背景,设置圆角矩形，绘制进度条 */
        canvas.drawRoundRect(new RectF(strokeWidth / 2, strokeWidth / 2, trackWidth - strokeWidth / 2, trackHeight
                - strokeWidth / 2), cornerRadius, cornerRadius, trackPaint);
    }

    /**
     * View's default measuring gives wrap_content the whole space offered, because the bar reports
     * no content size of its own.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 获取最大进度
     *
     * @return
     */
    public int getMax() {
        return max;
    }

    /**
     * 设置最大进度
     *
     * @param max
     */
    public void setMax(int max) {
        // Stored progress values are not re-clamped here. If max drops below them, the drawn ratio
        // can exceed 1 until they are set again, and max 0 draws both fills at zero length.
        this.max = max;
        invalidate();
    }

    /**
     * 获取当前进度
     *
     * @return
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 设置当前进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // The value is clamped to 0..max before it is stored. Example with max 100: −5 becomes 0
        // and 130 becomes 100. The listener then gets the clamped value, on every call, even when
        // the value did not change.
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > max) {
            this.progress = max;
        } else {
            this.progress = progress;
        }
        invalidate();
        if (null != progressListener) {
            progressListener.onProgressChanged(this, max, this.progress);
        }
    }

    /**
     * 获取second进度条是否有效
     *
     * @return
     */
    public boolean isSecondaryEnabled() {
        return secondaryEnabled;
    }

    /**
     * second进度条有效性
     *
     * @param enabled
     */
    public void setSecondaryEnabled(boolean enabled) {
        this.secondaryEnabled = enabled;
        invalidate();
    }

    /**
     * 获得secondary进度条显示的进度值
     *
     * @return
     */
    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    /**
     * 设置secondary进度条显示的进度值
     *
     * @param secondaryProgress
     */
    public void setSecondaryProgress(int secondaryProgress) {
        // Clamps the same way as setProgress, then reports the stored value through
        // onSecondaryProgressChanged.
        if (secondaryProgress < 0) {
            this.secondaryProgress = 0;
        } else if (secondaryProgress > max) {
            this.secondaryProgress = max;
        } else {
            this.secondaryProgress = secondaryProgress;
        }
        invalidate();
        if (null != progressListener) {
            progressListener.onSecondaryProgressChanged(this, max, this.secondaryProgress);
        }
    }

    /**
     * 获取secondary进度条显示进度模式
     *
     * @return
     */
    public int getSecondaryMode() {
        return secondaryMode;
    }

    /**
     * 设置secondary进度条显示进度模式
     *
     * @param secondaryMode
     */
    public void setSecondaryMode(int secondaryMode) {
        // Only the round shape reads this value. Any value other than SECONDARY_KNOB_ABSORPT
        // selects the pill style.
        this.secondaryMode = secondaryMode;
        invalidate();
    }

    /**
     * 获取底板背景颜色
     *
     * @return
     */
    public int getTrackColor() {
        return trackColor;
    }

    /**
     * 设置底板背景颜色
     *
     * @param color
     */
    public void setTrackColor(int color) {
        // trackPaint is built once in createPaints, so the new color must also be pushed into the
        // paint.
        this.trackColor = color;
        this.trackPaint.setColor(trackColor);
        invalidate();
    }

    /**
     * 获取second进度条颜色是否使用渐变
     *
     * @return
     */
    public boolean isSecondaryGradient() {
        return secondaryGradient;
    }

    /**
     * 设置secondary进度条是否使用渐变色
     *
     * @param secondaryGradient
     */
    public void setSecondaryGradient(boolean secondaryGradient) {
        // This takes effect on the next draw, when the secondary gradient shader is rebuilt from
        // the current colors.
        this.secondaryGradient = secondaryGradient;
        invalidate();
    }

    /**
     * 获取secondary进度条渐变的起始颜色
     *
     * @return
     */
    public int getSecondaryGradientStart() {
        return secondaryGradientStart;
    }

    /**
     * 设置secondary进度条渐变的起始颜色
     *
     * @param secondaryGradientStart
     */
    public void setSecondaryGradientStart(int secondaryGradientStart) {
        this.secondaryGradientStart = secondaryGradientStart;
        invalidate();
    }

    /**
     * 获取secondary进度条渐变的终止颜色
     *
     * @return
     */
    public int getSecondaryGradientEnd() {
        return secondaryGradientEnd;
    }

    /**
     * 设置secondary进度条渐变的终止颜色
     *
     * @param secondaryGradientEnd
     */
    public void setSecondaryGradientEnd(int secondaryGradientEnd) {
        this.secondaryGradientEnd = secondaryGradientEnd;
        invalidate();
    }

    /**
     * 获取thumb图块的颜色
     *
     * @return
     */
    public int getThumbColor() {
        return thumbColor;
    }

    /**
     * 设置thumb图块的颜色
     *
     * @param thumbColor
     */
    public void setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        // Pushed into the paint because thumbPaint is long-lived. The flat drawing paths also
        // reapply thumbColor before they draw.
        this.thumbPaint.setColor(thumbColor);
        invalidate();
    }

    /**
     * 获取当前进度颜色
     *
     * @return
     */
    public int getProgressColor() {
        return progressColor;
    }

    /**
     * 设置当前进度颜色
     *
     * @param color
     */
    public void setProgressColor(int color) {
        this.progressColor = color;
        this.progressPaint.setColor(color);
        invalidate();
    }

    /**
     * 获取进度的内边距
     *
     * @return
     */
    public int getInnerPadding() {
        return innerPadding;
    }

    /**
     * 设置进度的内边距
     *
     * @param padding
     */
    public void setInnerPadding(int padding) {
        // Only the progress layers shrink. The track and the outline still cover the whole view.
        this.innerPadding = padding;
        invalidate();
    }

    /**
     * 设置进度条显示形状
     *
     * @param shape
     */
    public void setShape(Shape shape) {
        // A null shape makes this switch throw NullPointerException.
        switch (shape) {
            case ROUND:
                this.shape = SHAPE_ROUND;
                break;
            case RECT:
                this.shape = SHAPE_RECT;
                break;
            case ROUND_RECT:
                this.shape = SHAPE_ROUND_RECT;
                break;
            default:
                break;
        }
        invalidate();
    }

    /**
     * 按百分比获取当前progress
     *
     * @return 返回的是百分比
     */
    public int getPercentage() {
        // The percentage is truncated, not rounded: progress 2 of max 3 gives 66. With max 0 it
        // returns 0.
        int percent = 0;
        if (max != 0) {
            percent = (int) (progress * 100.0 / max);
        }
        return percent;
    }

    /**
     * 获取progress是否执行渐变色
     *
     * @return
     */
    public boolean isGradientEnabled() {
        return gradientEnabled;
    }

    /**
     * 设置progress是否执行渐变色
     *
     * @param gradientEnabled
     */
    public void setGradientEnabled(boolean gradientEnabled) {
        this.gradientEnabled = gradientEnabled;
        invalidate();
    }

    /**
     * 获得当前ProgressBar渐变起始颜色
     *
     * @return
     */
    public int getGradientStartColor() {
        return gradientStartColor;
    }

    /**
     * 设置progress的渐变起始颜色
     *
     * @param gradientStartColor
     */
    public void setGradientStartColor(int gradientStartColor) {
        // Storing the color and redrawing is enough here, because the gradient shader is rebuilt
        // from the fields on every draw.
        this.gradientStartColor = gradientStartColor;
        invalidate();
    }

    /**
     * 获取progress的渐变结束颜色
     *
     * @return
     */
    public int getGradientEndColor() {
        return gradientEndColor;
    }

    /**
     * 设置progress渐变结束颜色
     *
     * @param gradientEndColor
     */
    public void setGradientEndColor(int gradientEndColor) {
        this.gradientEndColor = gradientEndColor;
        invalidate();
    }

    /**
     * 设置进度条描边颜色
     */
    public void setStrokeColor(int color) {
        // strokePaint keeps its own color between draws, unlike the gradient paints, so it has to
        // be updated along with the field.
        this.strokeColor = color;
        /**更新画笔*/
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    /**
     * 设置进度条渐变色
     */
    public void setGradientColors(int start, int end) {
        // Both ends change before a single redraw, so no frame mixes an old end color with a new
        // one.
        this.gradientStartColor = start;
        this.gradientEndColor = end;
        invalidate();
    }

    /**
     * 设置第二进度条渐变色
     */
    public void setSecondaryGradientColors(int start, int end) {
        this.secondaryGradientStart = start;
        this.secondaryGradientEnd = end;
        invalidate();
    }

    /**
     * 设置进度条渐变色和描边颜色
     */
    public void setGradientAndStrokeColors(int start, int end, int stroke) {
        // Sets both primary gradient ends and the outline color, then redraws once.
        this.gradientStartColor = start;
        this.gradientEndColor = end;
        this.strokeColor = stroke;
        /**更新画笔*/
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    /**
     * 获取进度条描边颜色
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * 进度监听者接口
     */
    public interface ProgressListener {

        /**
         * progress进度改变时会调用该方法
         *
         * @param bar
         * @param maxValue
         * @param progressValue
         */
        void onProgressChanged(CircleProgressBar bar, int maxValue, int progressValue);

        /**
         * 第二进度改变
         *
         * @param bar
         * @param maxValue
         * @param progressValue
         */
        void onSecondaryProgressChanged(CircleProgressBar bar, int maxValue, int progressValue);
    }

    /**
     * 设置progress进度监听器
     *
     * @param listener
     */
    public void setProgressListener(ProgressListener listener) {
        // Replaces any earlier listener. Passing null stops the notifications, since both setters
        // check for null.
        progressListener = listener;
    }

    /** 圆形进度条 */
    protected static final int SHAPE_ROUND = 0;
    /** 矩形进度条 */
    protected static final int SHAPE_RECT = SHAPE_ROUND + 1;
    /** 圆角矩形进度条 */
    protected static final int SHAPE_ROUND_RECT = SHAPE_ROUND + 2;

    /** 第二进度节点显示为滑动后的动点样式 */
    protected static final int SECONDARY_KNOB_ABSORPT = 0;
}
