/*
 * Plays a radial reveal animation: a circle grows from the view centre, showing a target bitmap
 * inside it and an origin bitmap outside, with a soft white gradient band, an annular overlay
 * image and rotating star particles near its edge. A caller sets the size with setViewSize,
 * supplies bitmaps with setContentBitmaps, builds the animator with prepareAnimator and then calls
 * startAnimation. Each animator frame turns progress into a radius and alpha values stored in
 * fields, and onDraw reads those fields, paints the layers and advances the particles. The two
 * shader layers draw only on API 33 and above.
 */
package com.hihonor.penkit.impl.note.element.view.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.hihonor.featurelayer.sharedfeature.stylus.R;
import com.hihonor.penkit.impl.utils.Utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import penkitw.DrawableLoader;

/**
 * Draws everything itself in onDraw and holds no child views; all per-run state lives in fields
 * shared by the animator callback and onDraw.
 */
public class AiStyleExpandDynamicView extends View {
    /**
     * 最大不透明度
     */
    private final int maxAlphaValue = 255;

    /**
     * 环的偏移距离
     */
    private final int ringOffset = 400;

    /**
     * 每帧最大创建数量
     */
    private final int maxSpawnPerFrame = 20;

    /**
     * Upper bound on the particle list; spawnParticles clamps each batch to the free room, and
     * once full, particles are re-seeded in place instead of added.
     */
    private final int maxParticles = 400;

    /**
     * 环半径距离
     */
    private final int maskExtend = 40;

    /**
     * 环半径距离
     */
    private final int fadeDistance = 480;

    /**
     * 环半径距离
     */
    private final int gradientFeather = 200;

    /**
     * 创建粒子距离
     */
    private final int spawnSpacing = 40;

    /**
     * 图标大小
     */
    private final int starSize = 50;

    /**
     * 偏移量
     */
    private final int pivotOffset = starSize / 2;

    /**
     * 角度范围
     */
    private final int fullCircleDegrees = 360;

    /**
     * 角度增长值
     */
    private final int angleSpacing = 90;

    /**
     * 粒子基础边距
     */
    private final int bubbleMargin = 10;

    /**
     * 角度增长值
     */
    private final int rotationStep = 18;

    /**
     * 特效淡入持续时间
     */
    private final int fadeInDuration = 300;

    /**
     * 特效淡出持续时间
     */
    private final int fadeOutDuration = 800;

    /**
     * 图标大小
     */
    private final int iconSize = 50;

    /**
     * 扩散时间
     */
    private final int expandDuration = 300;

    /**
     * 渐变颜色
     */
    private final int[] gradientColors = new int[]{0xffffff, 0xffffff, 0x4dffffff, 0xffffff};
    /**
     * 执行动画的view宽度
     */
    private int width;

    /**
     * Height counterpart of width, set only by setViewSize.
     */
    private int height;

    /**
     * Size before the latest setViewSize change; rebuildShaders uses these as the base of the
     * rescaling ratio.
     */
    private int oldWidth;

    private int oldHeight;

    /**
     * 最大半径
     */
    private float maxRadius;

    /**
     * 圆心X轴位置
     */
    private int centerX;

    /**
     * 圆心Y轴位置
     */
    private int centerY;

    /**
     * Fade multiplier from 0 to 255, written each animator frame; drawParticles scales every
     * particle's alpha by it.
     */
    private int globalAlpha;

    /**
     * 上一次的半径
     */
    private float lastRadius = 0;

    /**
     * 动画进度
     */
    private float animationProgress = 0;

    /**
     * 是否在执行动画
     */
    private boolean running = true;

    /**
     * 扩散的原图
     */
    private Bitmap originBitmap;

    /**
     * 扩散的目标图
     */
    private Bitmap targetBitmap;

    /**
     * 粒子图标
     */
    private Bitmap starBitmap;

    /**
     * 渐变环的画笔
     */
    private Paint ringPaint;

    /**
     * 渐变环的着色器
     */
    private RuntimeShader ringShader;

    /**
     * 背景环的画笔
     */
    private Paint maskPaint;

    /**
     * 渐变环的遮罩
     */
    private RuntimeShader maskShader;

    /**
     * 环的画笔
     */
    private Paint gradientPaint;

    /**
     * 粒子的画笔
     */
    private Paint particlePaint;

    /**
     * 动画插值器
     */
    private Interpolator interpolator;

    /**
     * Built by prepareAnimator and null until then, which is why resumeAnimation checks it.
     */
    private ValueAnimator animator;

    /**
     * Used only for particle distance, angle and starting rotation.
     */
    private Random random;

    /**
     * Replaced with a fresh list by prepareAnimator, so each run starts with no particles.
     */
    private List<Particle> particles;

    /**
     * A single matrix reused for every star draw; setTranslate resets it for each particle.
     */
    private Matrix matrix;

    /**
     * 当前环的不透明度
     */
    private int ringAlpha;

    /**
     * 速率
     */
    private float speed;

    /**
     * 粒子的淡入淡出速率
     */
    private int alphaStep;

    /**
     * 当前数量
     */
    private int spawnCount;

    /**
     * 起始时间
     */
    private long startTime;

    /**
     * Elapsed time after which fade-out starts: duration minus 800, e.g. 2000 − 800 = 1200 ms.
     */
    private long fadeOutDelay;

    /**
     * Radius the particle front must pass before the next batch spawns; it moves 40 px past the
     * front after each batch.
     */
    private float spawnThreshold;

    /**
     * Optional external listener; only end and cancel are forwarded to it.
     */
    private Animator.AnimatorListener animatorListener;

    /**
     * 环形背景图
     */
    private Bitmap annualBitmap;

    /**
     * sde着色，渐变色核心逻辑，实现了穿透渐变
     */
    String transitionShaderSource = "const float ANNUAL_RADIUS = 700.0;\n"
            + "const float HALF_ANNUAL_RADIUS = ANNUAL_RADIUS / 2;\n"
            + "const float WHITE_MASK_EXTEND_RADIUS = 40;\n"
            + "const float WHITE_MASK_RADIUS = HALF_ANNUAL_RADIUS + WHITE_MASK_EXTEND_RADIUS;\n"
            + "uniform shader uOriginContent;\n"
            + "uniform shader uTargetContent;\n"
            + "uniform shader uAnnualContent;\n"
            + "uniform vec2 uContentSize;\n"
            + "uniform float uCurrentRadius;\n"
            + "uniform float uTargetRadius;\n"
            + "uniform vec2 uViewCenterPosition;\n"
            + "const vec4 white = vec4(1.0, 1.0, 1.0, 0.3);\n"
            + "const vec4 whiteAlpha0 = vec4(1.0, 1.0, 1.0, 0.0);\n"
            + "\n"
            + "vec4 blendColor(vec4 base, vec4 blend) {\n"
            + "   vec3 color = base.rgb * base.a + blend.rgb * (1 - base.a);\n"
            + "    return vec4(color, base.a);\n"
            + "}\n"
            + "\n"
            + "vec4 main(vec2 coordinates) {\n"
            + "    float distance = length(coordinates - uViewCenterPosition);\n"
            + "    vec4 color = vec4(0.0);\n"
            + "    if (distance < uCurrentRadius) {\n"
            + "        color = uTargetContent.eval(coordinates);\n"
            + "    } else if (distance < uCurrentRadius + HALF_ANNUAL_RADIUS) {\n"
            + "        color = uOriginContent.eval(coordinates); \n"
            + "        vec4 targetColor = uTargetContent.eval(coordinates); \n"
            + "        float alpha = smoothstep(uCurrentRadius, uCurrentRadius + HALF_ANNUAL_RADIUS, distance); \n"
            + "        float gradientAlpha = smoothstep(0.0, 1.0,  alpha);"
            + "        targetColor.a *= gradientAlpha ;"
            + "        color.a *= gradientAlpha;\n"
            + "    } else if (distance < uTargetRadius) {\n"
            + "        color = uOriginContent.eval(coordinates);\n"
            + "    } else {\n"
            + "        color = uOriginContent.eval(coordinates);\n"
            + "    }\n"
            + "    return color;\n"
            + "}\n";

    /**
     * sde着色，渐变色核心逻辑，实现了穿透渐变
     */
    String annualShaderSource = "const float ANNUAL_RADIUS = 400.0;\n"
            + "const float HALF_ANNUAL_RADIUS = ANNUAL_RADIUS / 2;\n"
            + "const float WHITE_MASK_EXTEND_RADIUS = 40;\n"
            + "const float WHITE_MASK_RADIUS = HALF_ANNUAL_RADIUS + WHITE_MASK_EXTEND_RADIUS;\n"
            + "uniform shader uAnnualContent;\n"
            + "uniform vec2 uContentSize;// \u663e\u793a\u533a\u57df\u7684\u5927\u5c0f\n"
            + "uniform float uCurrentRadius;// \u5f53\u524d\u5708\u6269\u6563\u7684\u534a\u5f84\n"
            + "uniform float uTargetRadius; // \u5916\u73af\u7684\u534a\u5f84\n"
            + "uniform vec2 uViewCenterPosition; // view\u7684\u4e2d\u5fc3\u70b9\n"
            + "\n"
            + "vec4 main(vec2 coordinates) {\n"
            + "    float distance = length(coordinates - uViewCenterPosition);\n"
            + "    vec4 color = vec4(0.0);\n"
            + "    if (distance < uCurrentRadius) {\n"
            + "    } else if (distance < uCurrentRadius + HALF_ANNUAL_RADIUS) {\n"
            + "        color = uAnnualContent.eval(coordinates);\n"
            + "        color.a *= mix(0.0, 1.0, (distance - uCurrentRadius) / HALF_ANNUAL_RADIUS);\n"
            + "    } else if (distance < uTargetRadius) {\n"
            + "        color = uAnnualContent.eval(coordinates);\n"
            + "        color.a *= 1 - mix(0.0, 1.0, (distance - HALF_ANNUAL_RADIUS - uCurrentRadius) / HALF_ANNUAL_RADIUS);\n"
            + "    } else {\n"
            + "    }\n"
            + "    return color;\n"
            + "}\n";

    public AiStyleExpandDynamicView(Context context) {
        this(context, null);
    }

    public AiStyleExpandDynamicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; init sets up paints, the interpolator and bitmap loading, but
     * no shader exists until prepareAnimator.
     */
    public AiStyleExpandDynamicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Maps progress t in [0, 1] linearly from −400 to maxRadius + 40. For a 1000×800 view
     * maxRadius is hypot(500, 400) ≈ 640.3, so t = 0.5 gives −400 + 1080.3 × 0.5 ≈ 140.2. The end
     * value exceeds every pixel's distance from the centre, which is at most maxRadius.
     */
    private float computeRadius(float t) {
        float start = -ringOffset; // 初始半径（负值，延伸到屏幕外）
        float end = maxRadius + maskExtend; // 最终半径略大于最大半径
        return start + (end - start) * t;
    }

    /**
     * Paints a ring from max(radius − 40, 0) out to radius + 440 with a radial gradient in SCREEN
     * mode. For radius 100 the ring spans 60 to 540, so the colour stops fall at 0, 60/540 ≈ 0.11,
     * (200 + 100)/540 ≈ 0.56 and 1.
     */
    private void drawGradientRing(Canvas canvas, float radius) {
        canvas.save();
        float outerRadius = ringOffset + radius + maskExtend;
        // Clamped to zero for radii at or below −440, in which case nothing is drawn.
        outerRadius = Math.max(0, outerRadius);
        if (outerRadius <= 0) {
            return;
        }
        float innerRadius = Math.max(radius - maskExtend, 0);
        Path path = new Path();
        path.addCircle(centerX, centerY, innerRadius, Path.Direction.CCW);
        Path path2 = new Path();
        path2.addCircle(centerX, centerY, outerRadius, Path.Direction.CCW);
        // Removing the inner circle leaves only the ring, so the revealed area inside it is not
        // washed over.
        path2.op(path, Path.Op.DIFFERENCE);
        RadialGradient shader;
        // While the radius is not yet positive the inner radius is zero, so fixed stops are used
        // instead of ratios based on the radius.
        if (radius <= 0) {
            float[] gradientPositions = new float[]{0, 0, 0.5f, 1.0f};
            shader = new RadialGradient(centerX, centerY, outerRadius, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        } else {
            float proportion1 = Math.max(0, innerRadius) / outerRadius;
            float proportion2 = (gradientFeather + radius) / outerRadius;
            float[] gradientPositions = new float[]{0, proportion1, proportion2, 1.0f};
            shader = new RadialGradient(centerX, centerY, outerRadius, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        }
        // ringAlpha comes from the animator and rises from 42 at radius −400 to 255 at radius 0.
        gradientPaint.setAlpha(ringAlpha);
        gradientPaint.setShader(shader);
        canvas.drawPath(path2, gradientPaint);
        canvas.drawPath(path2, gradientPaint);
        canvas.restore();
    }

    /**
     * Runs once from the constructors. The bitmap loading is posted to the UI queue rather than
     * run now, since getWidth and getHeight are still zero during construction.
     */
    private void init(Context context) {
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        // SCREEN only lightens what lies beneath, so the white gradient brightens the content
        // instead of covering it.
        gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // 框架内置插值器资源 id
        interpolator = AnimationUtils.loadInterpolator(context, 34078724);
        particlePaint = new Paint();
        particlePaint.setAntiAlias(true);
        particlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        random = new SecureRandom();
        post(this::loadBitmaps);

        matrix = new Matrix();
    }

    /**
     * Places a particle at a random distance in [radius, radius + variance) from the centre, at an
     * angle of startDegree plus a random amount up to 90. It resets scale and alpha to zero so the
     * particle grows in again from nothing.
     */
    private void initParticle(float radius, float variance, Particle particle, int startDegree) {
        float r = random.nextFloat() * variance + radius;
        double theta = (random.nextFloat() * angleSpacing) + startDegree;
        particle.x = (float) Math.sin(theta) * r + centerX;
        particle.y = (float) Math.cos(theta) * r + centerY;
        particle.realAlpha = 0;
        particle.alpha = 0;
        particle.scale = 0;
        particle.realScale = 0;
        particle.rotation = random.nextFloat() * 360;
    }

    /**
     * Fills the view through the mask shader: transparent inside radius, alpha rising linearly to
     * full at radius + 200, falling back to zero at radius + 400, and transparent beyond.
     */
    private void drawMaskLayer(Canvas canvas, float radius) {
        // RuntimeShader exists only from API 33 (TIRAMISU); below that initAnnualShader never
        // builds maskShader, so this layer is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        maskShader.setFloatUniform("uCurrentRadius", radius);
        maskShader.setFloatUniform("uTargetRadius", radius + ringOffset);
        maskPaint.setAlpha(maxAlphaValue);
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawRect(rect, maskPaint);
    }

    /**
     * Loads each bitmap only if setContentBitmaps has not already done so; here the annulus image
     * is sized from the laid-out view.
     */
    private void loadBitmaps() {
        if (starBitmap == null) {
            Drawable drawable = DrawableLoader.loadDrawable(getContext(), R.drawable.ic_star);
            starBitmap = Utils.drawableToBitmapWithTargetSize(drawable, 50, 50);
        }
        if (annualBitmap == null) {
            Drawable drawable = DrawableLoader.loadDrawable(getContext(),
                    R.drawable.ic_hneditor_ai_style_expand_annual_bg);
            annualBitmap = Utils.drawableToBitmapWithTargetSize(drawable, getWidth(), getHeight());
        }
    }

    /**
     * Pixels closer to the centre than radius show the target bitmap, and all others show the
     * origin bitmap. In the 200 px band just outside the radius, the origin colour's alpha is
     * scaled by a smoothstep ramp. onDraw keeps calling this after the run ends, so the final
     * state stays on screen.
     */
    private void drawRingLayer(Canvas canvas, float radius) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        ringShader.setFloatUniform("uCurrentRadius", radius);
        ringShader.setFloatUniform("uTargetRadius", radius + ringOffset);
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawRect(rect, ringPaint);
    }

    /**
     * Advances every particle by one frame and spawns new ones. onDraw passes currentRadius + 400
     * and 50 is taken off here, so particles sit inside the outer part of the gradient ring, whose
     * edge is at currentRadius + 440.
     */
    private void updateParticles(float radius) {
        radius = radius - 50;
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            // Scale climbs by speed each frame, and realScale folds it into a triangle that peaks
            // at 1: scale 1.4 gives realScale 0.6. Alpha folds the same way around 255, so 300
            // gives realAlpha 210.
            particle.scale += speed;
            particle.alpha += alphaStep;

            if (particle.scale > 1) {
                particle.realScale = 2 - particle.scale;
            } else {
                particle.realScale = particle.scale;
            }

            if (particle.alpha > 255) {
                particle.realAlpha = 510 - particle.alpha;
            } else {
                particle.realAlpha = particle.alpha;
            }
            particle.rotation += rotationStep;
            // Once scale passes 2 the particle has shrunk back to nothing and is re-seeded at the
            // current front with its stored start angle.
            if (particle.scale > 2) {
                initParticle(radius, spawnSpacing, particle, particle.degree);
            }
        }
        // Batches need the front to be non-negative and past spawnThreshold, so they come at least
        // 40 px apart. Batch size starts at 4 and grows by 4 per batch up to 20.
        if (particles.size() < maxParticles && radius >= 0 && radius > spawnThreshold) {
            spawnParticles(spawnCount, radius);
            spawnCount = Math.min(maxSpawnPerFrame, spawnCount + 4);
            spawnThreshold = radius + spawnSpacing;
        }
    }

    /**
     * Skips particles whose alpha is still zero. The matrix moves the 50 px star's centre to the
     * origin, rotates and scales it about that centre, then places it at the particle. Alpha is
     * realAlpha × globalAlpha / 255, e.g. 200 × 128 / 255 ≈ 100.
     */
    private void drawParticles(Canvas canvas) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            if (particle.alpha > 0) {
                matrix.setTranslate(-pivotOffset, -pivotOffset);
                matrix.postRotate(particle.rotation);
                matrix.postScale(particle.realScale, particle.realScale);
                matrix.postTranslate(particle.x, particle.y);
                particlePaint.setAlpha(particle.realAlpha * globalAlpha / maxAlphaValue);
                canvas.drawBitmap(starBitmap, matrix, particlePaint);
            }
        }
    }

    /**
     * Clamps count to the room left under maxParticles, never below zero. Consecutive particles
     * get start angles 0, 90, 180 and so on, and each particle keeps its own angle for later
     * re-seeding.
     */
    private void spawnParticles(int count, float radius) {
        count = Math.max(Math.min(count, maxParticles - particles.size()), 0);
        int startDegree = 0;
        for (int i = 0; i < count; i++) {
            Particle particle = new Particle();
            particle.degree = startDegree;
            initParticle(radius, spawnSpacing, particle, startDegree);
            particles.add(particle);
            startDegree += angleSpacing;
        }
    }

    /**
     * Requires a successful prepareAnimator call, which is what assigns animator.
     */
    public void startAnimation() {
        animator.start();
    }

    /**
     * 重新对size进行适配
     */
    public void rebuildShaders() {
        // Recomputes geometry for the size given to setViewSize. In-flight state is rescaled by
        // the new size over the old one: a particle at x = 700 moves to x = 350 when width goes
        // from 1000 to 500. lastRadius is recomputed from the saved progress, and both shaders are
        // rebuilt because their size and centre uniforms are fixed when they are created.
        maxRadius = (float) Math.hypot((double) width / 2, (double) height / 2);
        centerX = width / 2;
        centerY = height / 2;


        lastRadius = computeRadius(animationProgress);
        spawnThreshold = spawnThreshold / oldWidth * width;
        ringShader = null;
        ringPaint = null;
        initRingShader();

        maskShader = null;
        maskPaint = null;
        initAnnualShader();
        for (Particle particle : particles) {
            particle.x = particle.x / oldWidth * width;
            particle.y = particle.y / oldHeight * height;
        }
        postInvalidate();
    }

    /**
     * Builds maskShader and maskPaint from annualBitmap, which must already be loaded; the centre
     * and size uniforms are set only here.
     */
    private void initAnnualShader() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        ShaderWarmup.warmUp();
        maskShader = ShaderFactory.createShader(annualShaderSource);

        BitmapShader annualShader = new BitmapShader(annualBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        maskShader.setInputShader("uAnnualContent", annualShader);
        maskShader.setFloatUniform("uContentSize", width, height);
        maskShader.setFloatUniform("uViewCenterPosition", centerX, centerY);
        maskPaint = new Paint();
        maskPaint.setShader(maskShader);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
    }

    /**
     * Draws from lastRadius, the radius the latest animator frame stored. The layers go in this
     * order: transition, gradient ring, annulus, particles. Particles are advanced once per drawn
     * frame, after they are painted.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float currentRadius = lastRadius;
        drawRingLayer(canvas, currentRadius);
        // After onAnimationEnd clears running, only the transition layer is drawn. At the final
        // radius of maxRadius + 40 every pixel lies inside the circle, so the view shows the
        // target bitmap alone.
        if (running) {
            drawGradientRing(canvas, currentRadius);
            drawMaskLayer(canvas, currentRadius);

            drawParticles(canvas);
            updateParticles(currentRadius + ringOffset);
        }
    }


    /**
     * 设置执行动画的view大小
     *
     * @param width  view宽
     * @param height view高
     */
    public void setViewSize(int width, int height) {
        // Old size is recorded only on a real change, so repeated calls with the same size keep
        // the previous size for rebuildShaders.
        if (width != this.width || height != this.height) {
            this.oldWidth = this.width;
            this.oldHeight = this.height;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The internal listener reads this field when it fires, so it may be set before or after
     * prepareAnimator.
     */
    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    /**
     * Must follow setViewSize and setContentBitmaps: without both bitmaps it only logs, and
     * animator stays unbuilt.
     */
    public void prepareAnimator(int duration) {
        if (originBitmap == null || targetBitmap == null) {
            Log.w("AiStyleExpandDynamicVie", "prepareAnimator bitmap is null, mOriginBitmap=" + originBitmap + " mTargetBitmap = " + targetBitmap);
            return;
        }
        maxRadius = (float) Math.hypot((double) width / 2, (double) height / 2);
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);

        // Starts the threshold at the starting radius, so the first batch of 4 spawns as soon as
        // updateParticles sees a non-negative front.
        spawnThreshold = -ringOffset;
        spawnCount = 4;

        fadeOutDelay = duration - fadeOutDuration;

        // Runs once per animation frame and only stores values; drawing waits for the invalidate
        // at the end.
        animator.addUpdateListener(animation -> {
            animationProgress = (float) animation.getAnimatedValue();
            float currentRadius = computeRadius(animationProgress);

            long currentTime = System.currentTimeMillis();
            // At progress 0, computeRadius returns exactly −400, so startTime is stamped on the
            // first frame.
            if (currentRadius == -ringOffset) {
                startTime = currentTime;
            }

            long elapsed = currentTime - startTime;
            // With a 2000 ms duration, an elapsed time of 150 ms feeds 0.5 into the fade-in curve.
            // At 1600 ms, (1600 − 1200)/800 = 0.5 feeds the fade-out curve. Between the two, alpha
            // stays at 255.
            if (elapsed < fadeInDuration) {
                float fadeProgress = interpolator.getInterpolation(1.0f * elapsed / fadeInDuration);
                globalAlpha = (int) (fadeProgress * maxAlphaValue);
                if (maskPaint != null) {
                    maskPaint.setAlpha(globalAlpha);
                }
                gradientPaint.setAlpha(globalAlpha);
            } else if (elapsed > fadeOutDelay) {
                float fadeOutProgress = interpolator.getInterpolation((elapsed - fadeOutDelay) * 1.0f / fadeOutDuration);
                globalAlpha = maxAlphaValue - (int) (fadeOutProgress * maxAlphaValue);
                if (maskPaint != null) {
                    maskPaint.setAlpha(globalAlpha);
                }
                gradientPaint.setAlpha(globalAlpha);
            } else {
                globalAlpha = maxAlphaValue;
                if (maskPaint != null) {
                    maskPaint.setAlpha(globalAlpha);
                }
                gradientPaint.setAlpha(globalAlpha);
            }

            // Radius gain this frame divided by 300. A 15 px step gives a speed of 0.05, so a
            // particle's scale takes 40 such frames to go from 0 to 2, and alphaStep becomes (int)
            // 12.75 = 12.
            speed = (currentRadius - lastRadius) / expandDuration;
            alphaStep = (int) (maxAlphaValue * speed);
            lastRadius = currentRadius;

            // Fades the gradient ring in while the radius is negative: −400 gives (int) 42.5 = 42,
            // and −240 gives (int) 127.5 = 127.
            if (currentRadius < 0) {
                ringAlpha = (int) (maxAlphaValue * (1 + (currentRadius / fadeDistance)));
            } else {
                ringAlpha = maxAlphaValue;
            }

            invalidate();
        });

        particles = new ArrayList<>(maxParticles);

        // The centre must be set before the shaders are built, because it is passed to them as a
        // uniform.
        centerX = width / 2;
        centerY = height / 2;

        initRingShader();

        initAnnualShader();

        // Re-enables the full layer set in case an earlier run ended and cleared it.
        running = true;

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Makes the view visible when the animator starts.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // invalidate only schedules a redraw, so by the time it happens running is false
                // and just the transition layer is drawn.
                invalidate();
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
                running = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel is forwarded, but running is left true.
                if (animatorListener != null) {
                    animatorListener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Builds ringShader and ringPaint from the origin, target and annulus bitmaps, so all three
     * must be non-null by now.
     */
    private void initRingShader() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        ShaderWarmup.warmUp();
        ringShader = ShaderFactory.createShader(transitionShaderSource);
        Log.i("AiStyleExpandDynamicVie", "initRuntimeShader: ");
        BitmapShader originShader = new BitmapShader(originBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        BitmapShader targetShader = new BitmapShader(targetBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        BitmapShader annualShader = new BitmapShader(annualBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        ringShader.setInputShader("uTargetContent", targetShader);
        ringShader.setInputShader("uOriginContent", originShader);
        ringShader.setInputShader("uAnnualContent", annualShader);
        // These uniforms are set only here, so a size change needs rebuildShaders to refresh them.
        ringShader.setFloatUniform("uContentSize", width, height);
        ringShader.setFloatUniform("uViewCenterPosition", centerX, centerY);

        ringPaint = new Paint();
        ringPaint.setShader(ringShader);
        ringPaint.setStyle(Paint.Style.FILL); // 填充样式
        ringPaint.setAntiAlias(true); // 抗锯齿
    }

    /**
     * Does nothing unless an animator exists and is paused.
     */
    public void resumeAnimation() {
        if (animator != null && animator.isPaused()) {
            animator.resume();
        }
    }

    /**
     * Also loads the star and annulus bitmaps if loadBitmaps has not run yet. The annulus is sized
     * from the values given to setViewSize, so that call should come first.
     */
    public void setContentBitmaps(Bitmap originBitmap, Bitmap targetBitmap) {
        if (starBitmap == null) {
            Drawable drawable = DrawableLoader.loadDrawable(getContext(), R.drawable.ic_star);
            starBitmap = Utils.drawableToBitmapWithTargetSize(drawable, 50, 50);
        }
        if (annualBitmap == null) {
            Drawable drawable = DrawableLoader.loadDrawable(getContext(),
                    R.drawable.ic_hneditor_ai_style_expand_annual_bg);
            annualBitmap = Utils.drawableToBitmapWithTargetSize(drawable, width, height);
        }
        this.originBitmap = originBitmap;
        this.targetBitmap = targetBitmap;
    }
}
