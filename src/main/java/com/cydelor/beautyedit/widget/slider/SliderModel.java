/*
 * Lays a ring of items out along a circular arc and animates the ring toward a chosen item. A
 * fractional position, counted in items, is turned by recomputeOffsets into each item's signed,
 * wrapped distance from that position. layoutItems then maps those distances to angles, screen
 * points and visibility, and writes them into the items themselves. press records the press time
 * and makes the pressed item's index the target. Each later advance call while the state is AUTO
 * recomputes the position from the time elapsed since that press and lays the items out again,
 * until computeFling reaches the target and sets the state back to NONE.
 */
package com.cydelor.beautyedit.widget.slider;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * SliderView 模型.
 * <p>
 * 进行模元素的组织、布局运动物理参数计算、根据控件状态输出元素位置数据。
 */
public class SliderModel {
    /**
     * 各个状态.
     */
    protected SliderState state;

    /**
     * Items in ring order; offsets is kept the same length and holds each item's signed distance
     * from position in item units, so every add or remove must touch both lists.
     */
    protected java.util.List<SliderItem> items;
    protected List<Double> offsets;
    /**
     * Current ring position in items, clamped by setItems and moveTo to [0, size]; its whole part
     * names an item and the fraction is how far the ring has moved past it.
     */
    protected double position;
    /**
     * Position at the last press and the item index the fling heads to; computeFling moves between
     * them according to elapsed time.
     */
    protected double dragStartPosition;
    protected double targetPosition;
    protected final double defaultAngleSpan;
    protected final double defaultAnglePerItem;
    protected final double defaultSpeed;
    protected final double defaultWidth;
    protected final double defaultMinX;
    protected final double defaultHeight;
    /**
     * Live geometry: angles in radians, width and height in pixels; radius is derived from width
     * and angleSpan, so the setters for either recompute it.
     */
    protected double angleSpan;
    protected double anglePerItem;
    protected double speed;
    protected double width;
    protected double minX;
    protected double height;
    protected Point touchPoint;
    protected SliderItem pressedItem;
    /**
     * Wall-clock milliseconds of the last press and of the last animation step; their difference
     * is the elapsed time that every animation calculation uses.
     */
    protected long downTime;
    protected long upTime;
    /**
     * Values for mode: with modeNone advance flings toward the target, while the other two scale
     * points toward the centre over time in layoutItems.
     */
    protected final int modeNone;
    protected final int modeDecelerate;
    protected final int modeBounce;
    protected final int defaultDuration;
    protected final int defaultStepLimit;
    protected final double defaultDecay;
    protected final int defaultBounceDuration;
    protected final double defaultSpeedFactor;
    protected final double defaultDragDistance;
    protected int mode;
    protected double radius;
    /**
     * Percentage of radius used as the pulled-in scale at the start of the decelerate curve and at
     * the end of the bounce curve.
     */
    protected double maxDistance;
    protected double speedFactor;
    protected double centerX;
    protected double centerY;
    protected double anchorX;
    /**
     * Timing in milliseconds: flingDuration is the length of the decelerate curve, stepLimit the
     * extra delay per item of offset and bounceDuration the length of the bounce curve; decay
     * shapes the curve.
     */
    protected int flingDuration;
    protected int stepLimit;
    protected double decay;
    protected int bounceDuration;
    /**
     * 0 while the position is between items, 1 after it has come within 0.1 of a whole item; see
     * moveTo.
     */
    protected int phase;
    private PhaseListener phaseListener;

    /**
     * SliderModel.
     */
    public SliderModel() {
        this.state = SliderState.PXE_SLIDER_STATE_NONE;
        this.items = (java.util.List<SliderItem>) new ArrayList();
        this.offsets = (List<Double>) new ArrayList();
        this.position = 0.0;
        this.dragStartPosition = 0.0;
        this.targetPosition = 0.0;
        this.defaultAngleSpan = 1.7453292519943295;
        this.defaultAnglePerItem = 0.40142572795869574;
        this.defaultSpeed = 2.0;
        this.defaultWidth = 720.0;
        this.defaultMinX = 0.0;
        this.defaultHeight = 1080.0;
        this.angleSpan = 1.7453292519943295;
        this.anglePerItem = 0.40142572795869574;
        this.speed = 2.0;
        this.width = 720.0;
        this.minX = 0.0;
        this.height = 1080.0;
        this.touchPoint = new Point(-1, -1);
        this.pressedItem = null;
        this.downTime = 0L;
        this.upTime = 0L;
        this.modeNone = 0;
        this.modeDecelerate = 1;
        this.modeBounce = 2;
        this.defaultDuration = 500;
        this.defaultStepLimit = 40;
        this.defaultDecay = 10.0;
        this.defaultBounceDuration = 500;
        this.defaultSpeedFactor = 1.0;
        this.defaultDragDistance = 50.0;
        this.mode = modeNone;
        this.radius = 0.0;
        this.maxDistance = this.defaultDragDistance;
        this.speedFactor = 1.0;
        this.centerX = 0.0;
        this.centerY = 0.0;
        this.anchorX = 0.0;
        this.flingDuration = this.defaultDuration;
        this.stepLimit = this.defaultStepLimit;
        this.decay = this.defaultDecay;
        this.bounceDuration = this.defaultBounceDuration;
        this.phase = 0;
        this.phaseListener = null;
        // Radius at which an arc spanning angleSpan has a chord equal to width: with the defaults
        // 360 / sin(0.8727) ≈ 360 / 0.766 ≈ 470 pixels.
        this.radius = this.width / 2.0 / Math.sin(this.angleSpan / 2.0);
        this.computeCenter();
    }

    /**
     * SetAngleSpan.
     *
     * @param angleSpan d
     */
    public void setAngleSpan(double angleSpan) {
        this.angleSpan = angleSpan;
        // Radius and centre both depend on the span, so they are refreshed before the items are
        // placed again from their existing offsets.
        this.radius = this.width / 2.0 / Math.sin(this.angleSpan / 2.0);
        this.computeCenter();
        this.layoutItems();
    }

    /**
     * SetAnglePerItem.
     *
     * @param anglePerItem d
     */
    public void setAnglePerItem(double anglePerItem) {
        // Neither radius nor centre depends on this angle, so only the layout is redone.
        this.anglePerItem = anglePerItem;
        this.layoutItems();
    }

    /**
     * SetWidth.
     *
     * @param width d
     */
    public void setWidth(double width) {
        this.width = width;
        this.radius = width / 2.0 / Math.sin(this.angleSpan / 2.0);
        this.computeCenter();
        this.layoutItems();
    }


    /**
     * SetAnchorX.
     *
     * @param anchor d
     */
    public void setAnchorX(double anchor) {
        this.anchorX = anchor;
        this.computeCenter();
        this.layoutItems();
    }

    /**
     * SetHeight.
     *
     * @param height d
     */
    public void setHeight(double height) {
        this.height = height;
        this.computeCenter();
        this.layoutItems();
    }

    /**
     * SetSpeed.
     *
     * @param speed d
     */
    public void setSpeed(double speed) {
        // Takes effect on the next fling step; nothing is laid out again here.
        this.speed = speed;
    }

    /**
     * GetCurrentIndex.
     *
     * @return int
     */
    public int getCurrentIndex() {
        // Rounds half up to the nearest item, wrapping past the last item to the first. With no
        // items the result is -1.
        int index = (int) (this.position + 0.5);
        if (index < 0) {
            index = 0;
        }

        if (index > this.items.size() - 1) {
            index = this.items.isEmpty() ? -1 : 0;
        }

        return index;
    }

    /**
     * GetState.
     *
     * @return SliderState
     */
    public SliderState getState() {
        return this.state;
    }

    /**
     * SetItems.
     *
     * @param itemList    <SliderItem>
     * @param indexOffset d
     */
    public void setItems(SliderItem[] itemList, double indexOffset) {
        // Clears both lists first, then fills them in parallel with zero offsets that
        // recomputeOffsets replaces below.
        this.clearItems();

        for (SliderItem item : itemList) {
            this.items.add(item);
            this.offsets.add(0.0);
        }

        // The start position is clamped into [0, size]; for example 7.0 with five items becomes
        // 5.0, which lays out the same as 0.0 because offsets wrap.
        indexOffset = Math.max(0.0, indexOffset);
        indexOffset = Math.min((double) this.items.size(), indexOffset);
        this.position = indexOffset;
        this.recomputeOffsets();
        this.layoutItems();
    }

    /**
     * ClearItems.
     */
    public void clearItems() {
        // Removes from the end so each index stays valid, keeping offsets the same length as
        // items.
        for (int i = this.items.size() - 1; i >= 0; --i) {
            this.items.remove(i);
            this.offsets.remove(i);
        }

        this.position = 0.0;
    }

    /**
     * Advance.
     */
    public void advance() {
        // Acts only while the state is AUTO and can be called repeatedly: each call derives the
        // result from the total time elapsed since the press, not from the previous call.
        if (SliderState.PXE_SLIDER_STATE_AUTO == this.state) {
            if (this.mode == modeNone) {
                // stepFling may set the state to NONE when the target is reached, and moveTo then
                // reports that to the phase listener as 0.
                this.stepFling();
                this.moveTo(this.position);
            } else if (modeDecelerate == this.mode) {
                // In the curve modes the position stays put; only upTime advances, and the layout
                // pass inside moveTo reads the new elapsed time.
                this.recordUpTime();
                this.moveTo(this.position);
            } else if (modeBounce == this.mode) {
                this.recordUpTime();
                this.moveTo(this.position);
            }

        }
    }

    /**
     * MoveTo.
     *
     * @param index d
     */
    protected void moveTo(double index) {
        // Clamps into [0, size], recomputes offsets and lays the items out, then tracks the
        // fractional part to detect arrival near a whole item.
        index = Math.max(0.0, index);
        index = Math.min((double) this.items.size(), index);
        this.position = index;
        this.recomputeOffsets();
        this.layoutItems();
        double fraction = this.position;
        // Keeps only the fraction: 2.95 gives 0.95.
        fraction -= (double) ((int) fraction);
        // Hysteresis: phase 0 switches to 1 once the fraction is below 0.1 or above 0.9, and phase
        // 1 only switches back once the fraction lies strictly between 0.2 and 0.8, so wobbling
        // around an item, say 2.95 then 2.85, notifies just once.
        if (this.phase == 0) {
            if (fraction >= 0.1 && fraction <= 0.9) {
                return;
            }

            this.phase = 1;
            // Passes 0 when the fling has already finished and 1 when the position only passes
            // near an item while moving; nothing is called without a listener.
            if (SliderState.PXE_SLIDER_STATE_NONE == this.state) {
                if (this.phaseListener != null) {
                    this.phaseListener.onPhaseChanged(0);
                }
            } else if (this.phaseListener != null) {
                this.phaseListener.onPhaseChanged(1);
            }
        } else if (this.phase == 1) {
            if (fraction <= 0.2 || fraction >= 0.8) {
                return;
            }

            this.phase = 0;
        }

    }

    /**
     * GetItem.
     *
     * @param index int
     * @return SliderItem
     */
    public SliderItem getItem(int index) {
        // Out-of-range indexes, including the −1 that getCurrentIndex gives for an empty ring,
        // return null instead of throwing.
        return index >= 0 && index < this.items.size() ? this.items.get(index)
                : null;
    }

    /**
     * Press.
     *
     * @param item  SliderItem
     * @param point Point
     */
    public void press(SliderItem item, Point point) {
        // The state ends as AUTO so that advance starts flinging; startPress then fills in the
        // time, the touch point and the target.
        this.state = SliderState.PXE_SLIDER_STATE_STAP;
        this.state = SliderState.PXE_SLIDER_STATE_AUTO;
        this.startPress(item, point);
    }

    /**
     * StartPress.
     *
     * @param item  SliderItem
     * @param point Point
     */
    protected void startPress(SliderItem item, Point point) {
        // downTime starts the clock that stepFling measures against; touchPoint takes the
        // coordinates by value, so the caller's point can be reused.
        this.downTime = System.currentTimeMillis();
        this.touchPoint.x = point.x;
        this.touchPoint.y = point.y;
        this.pressedItem = item;
        // Called with STAP regardless of the state just set, to fix the fling's start and target.
        this.onStateChanged(SliderState.PXE_SLIDER_STATE_STAP);
    }

    /**
     * OnStateChanged.
     *
     * @param state SliderState
     */
    protected void onStateChanged(SliderState state) {
        int count = this.items.size();
        // With no items there is nothing to aim at, so the start and target are left unchanged.
        if (count >= 1) {
            int index;
            if (SliderState.PXE_SLIDER_STATE_STAP == state) {
                this.dragStartPosition = this.position;
                // Target is the pressed item's index, found by identity; it is −1 when the item is
                // not in the ring.
                this.targetPosition = (double) this.indexOf(this.pressedItem);
            } else if (SliderState.PXE_SLIDER_STATE_UPUP == state) {
                // Aims at the item nearest the current position, the one with the smallest
                // absolute offset; on a tie the lower index wins because the comparison is strict.
                this.dragStartPosition = this.position;
                index = 0;
                double minOffset = Math.abs(this.offsets.get(0));

                for (int i = 1; i < this.items.size(); ++i) {
                    if (minOffset > Math.abs(this.offsets.get(i))) {
                        minOffset = Math.abs(this.offsets.get(i));
                        index = i;
                    }
                }

                this.targetPosition = (double) index;
            }

        }
    }

    /**
     * StepFling.
     */
    protected void stepFling() {
        // Position is computed afresh from the press time on each call, so a late call simply
        // jumps further along.
        this.upTime = System.currentTimeMillis();
        long duration = this.upTime - this.downTime;
        this.position = this.computeFling(this.dragStartPosition,
                this.targetPosition, duration);
    }

    /**
     * ComputeFling.
     *
     * @param position double
     * @param target   double
     * @param duration long
     * @return double
     */
    protected double computeFling(double position, double target, long duration) {
        // Chooses the shorter way round the ring: if the direct distance exceeds half the count,
        // it goes the other way across the wrap. With five items, position 0 and target 4, the
        // distance 4 > 2.5, so dir is −1 and distance becomes 1.
        double count = (double) this.items.size();
        double distance = Math.abs(target - position);
        int dir;
        if (distance > count / 2.0) {
            dir = target > position ? -1 : 1;
            distance = count - distance;
        } else {
            dir = target > position ? 1 : -1;
        }

        // Travel so far is speed items per second times elapsed seconds; at speed 2 and 200 ms
        // that is −0.4, giving 0 − 0.4 = −0.4, which wraps to 4.6.
        double factor = dir * this.speed * duration / 1000.0;
        // Once travel would exceed the remaining distance the fling ends: the state goes to NONE
        // and the exact target is returned, e.g. 1.2 > 1 at 600 ms gives 4.
        if (Math.abs(factor) > distance) {
            this.state = SliderState.PXE_SLIDER_STATE_NONE;
            factor = target;
        } else {
            factor = position + factor;
            // Wraps by one cycle either way so the result stays within [0, count].
            if (factor < 0.0) {
                factor += count;
            } else if (factor > count) {
                factor -= count;
            }
        }
        return factor;
    }

    /**
     * RecordUpTime.
     */
    protected void recordUpTime() {
        this.upTime = System.currentTimeMillis();
    }

    /**
     * ComputeOffset.
     *
     * @param duration long
     * @return double
     */
    protected double computeOffset(long duration) {
        // Returns the distance from the centre to scale item points to, as radius times a
        // percentage curve of elapsed time.
        if (modeDecelerate == this.mode) {
            double k = this.speedFactor;
            // 抛物线段之后接两段圆弧
            double x0 = Math.sqrt((this.maxDistance + this.decay) / k);

            // Time is rescaled so that duration = flingDuration lands on the end of the last arc,
            // x0 + decay·2.4129693 (≈ 31.88 with defaults); at duration 0 the result is
            // radius·(100 − maxDistance)/100, which is half the radius by default.
            double currentTime = (x0 + this.decay * 2.4129693) / this.flingDuration * duration;
            if (currentTime <= x0) {
                double dx = currentTime - x0;
                return this.radius * (100.0 - (k * dx * dx - this.decay)) / 100.0;
            } else if (currentTime <= 1.2064846 * this.decay + x0) {
                double dx = currentTime - x0;
                double offset = -Math.sqrt(this.decay * this.decay / 0.343396 - dx * dx) + this.decay * 0.414 / 0.586;
                return this.radius * (100.0 - offset) / 100.0;
            } else if (currentTime <= this.decay * 2.4129693 + x0) {
                double dx = currentTime - x0;
                double offset = Math.sqrt(this.decay * this.decay / 0.343396 - (dx - this.decay * 2.4129693) * (dx - this.decay * 2.4129693)) - this.decay / 0.586;
                return this.radius * (100.0 - offset) / 100.0;
            } else {
                return this.radius;
            }
        } else if (modeBounce == this.mode) {
            double k = this.speedFactor;
            // 与减速模式相同的曲线，按时间反向
            double x0 = Math.sqrt((this.maxDistance + this.decay) / k);

            double currentTime;
            // Runs from the curve's end at duration 0 down to 0 at duration = bounceDuration.
            currentTime = x0 + this.decay * 2.4129693 - (x0 + this.decay * 2.4129693) / this.bounceDuration * duration;

            // After bounceDuration the scale stays at maxDistance percent of radius.
            if (currentTime <= 0) {
                return this.radius * this.maxDistance / 100.0;
            } else if (currentTime <= x0) {
                double dx = currentTime - x0;
                return this.radius * (100.0 - (k * dx * dx - this.decay)) / 100.0;
            } else if (currentTime <= 1.2064846 * this.decay + x0) {
                double dx = currentTime - x0;
                double offset = -Math.sqrt(this.decay * this.decay / 0.343396 - dx * dx) + this.decay * 0.414 / 0.586;
                return this.radius * (100.0 - offset) / 100.0;
            } else if (currentTime <= this.decay * 2.4129693 + x0) {
                double dx = currentTime - x0;
                double offset = Math.sqrt(this.decay * this.decay / 0.343396 - (dx - this.decay * 2.4129693) * (dx - this.decay * 2.4129693)) - this.decay / 0.586;
                return this.radius * (100.0 - offset) / 100.0;
            } else {
                return this.radius;
            }
        } else {
            // Without a curve mode there is no scaling; layoutItems only calls this in the two
            // curve modes.
            return 0.0;
        }
    }

    /**
     * IndexOf.
     *
     * @param item SliderItem
     * @return int
     */
    protected int indexOf(SliderItem item) {
        // Compares by identity, so an equal but distinct item is not found.
        for (int i = 0; i < this.items.size(); ++i) {
            if (item == this.items.get(i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * RecomputeOffsets.
     */
    protected void recomputeOffsets() {
        // Each offset is i − position, wrapped by one cycle when farther than half the count: with
        // five items at position 4.5, item 0 gets −4.5 + 5 = 0.5 and item 4 gets −0.5.
        int count = this.items.size();
        double cycleCount = (double) this.items.size();
        double halfCycleCount = cycleCount / 2.0;

        for (int i = 0; i < count; ++i) {
            double offset = (double) i - this.position;
            // Strict comparison: an offset of exactly half the count, e.g. 2.5 with five items,
            // keeps its sign.
            if (Math.abs(offset) > halfCycleCount) {
                if (offset < 0.0) {
                    offset += cycleCount;
                } else {
                    offset -= cycleCount;
                }
            }
            this.offsets.set(i, offset);
        }
    }

    /**
     * LayoutItems.
     */
    protected void layoutItems() {
        // anglePerItem 为每个图标占据的角度
        double visualFactor = 1.5;
        // Number of item steps that fit in 1.5 times the span, used to extend the decelerate end
        // time for staggered items; the defaults give (int)(2.618 / 0.4014) = 6.
        int stepNum = (int) (this.angleSpan * visualFactor / this.anglePerItem);
        // Elapsed milliseconds since the press, as last stamped by stepFling or recordUpTime.
        long duration = this.upTime - this.downTime;
        int count = this.items.size();

        for (int i = 0; i < count; ++i) {
            double offset = this.offsets.get(i);
            SliderItem item = this.items.get(i);
            //角度
            double angle = offset * this.anglePerItem + this.anglePerItem / 2.0;
            Point screenPoint = item.getScreenPoint();
            item.setValue(angle);

            //图标定位
            screenPoint.x = (int) (this.radius * Math.sin(angle)
                    + this.width / 2.0);
            screenPoint.y = (int) (this.radius
                    * (Math.cos(angle) - Math.cos(this.angleSpan / 2.0)));
            // Shifts horizontally so the arc's middle is at centerX, adds minX to the height, then
            // flips y because screen y grows downward. Default offset 0: x = (int)(470·0.1994 +
            // 360) − 360 = 93, y = 1080 − (int)(470·(0.9799 − 0.6428)) = 1080 − 158 = 922.
            screenPoint.x += (this.centerX - this.width / 2.0);
            screenPoint.y += this.minX;
            screenPoint.y = (int) this.height - screenPoint.y;

            //位置跳动模式
            if (modeDecelerate == this.mode) {
                // Each item starts its curve stepLimit ms later per item of offset, so the ring
                // settles outward from the middle: offset 2 waits 80 ms by default, and until then
                // the point is held pulled toward the centre.
                long dt = (long) ((double) this.stepLimit * offset);
                dt = Math.abs(dt);
                if (duration > dt) {
                    double distance = this.computeOffset(duration - dt);
                    // Scales the point's vector from the centre by distance / radius, so a factor
                    // of 1 leaves the point in place and 0.5 halves its distance from the centre.
                    screenPoint.x = (int) (this.centerX + ((double) screenPoint.x - this.centerX) * distance / this.radius);
                    screenPoint.y = (int) (this.centerY + ((double) screenPoint.y - this.centerY) * distance / this.radius);
                } else {
                    // With the default maxDistance of 50 this matches the curve's start value,
                    // half the radius.
                    double undistance = this.radius * this.maxDistance / 100;
                    screenPoint.x = (int) (this.centerX + ((double) screenPoint.x - this.centerX) * undistance / this.radius);
                    screenPoint.y = (int) (this.centerY + ((double) screenPoint.y - this.centerY) * undistance / this.radius);
                }
            } else if (modeBounce == this.mode) {
                // All items share one bounce curve, with no per-item delay.
                double distance = this.computeOffset(duration);
                screenPoint.x = (int) (this.centerX + ((double) screenPoint.x - this.centerX) * distance / this.radius);
                screenPoint.y = (int) (this.centerY + ((double) screenPoint.y - this.centerY) * distance / this.radius);
            }

            //可见性
            if (angle >= -Math.PI && angle <= Math.PI) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }

        if (modeDecelerate == this.mode) {
            // Decelerate mode ends after its curve plus the longest stagger, 500 + 40·6 = 740 ms
            // by default, returning to modeNone and state NONE.
            if (duration > this.flingDuration + this.stepLimit * stepNum) {
                this.mode = modeNone;
                this.state = SliderState.PXE_SLIDER_STATE_NONE;
            }
        } else if (modeBounce == this.mode) {
            // Bounce ends after bounceDuration, 500 ms by default.
            if (duration > this.bounceDuration) {
                this.mode = modeNone;
                this.state = SliderState.PXE_SLIDER_STATE_NONE;
            }
        }
    }

    /**
     * ComputeCenter.
     *
     * @return Point
     */
    public Point computeCenter() {
        // Centre of the circle in screen pixels: x is anchorX, and y lies
        // (width/2)/tan(angleSpan/2) plus 0.5 below the chord, flipped like the item points; the
        // defaults give 1080 + 302.58, truncated to 1382. The fields are updated and a new Point
        // is returned.
        this.centerX = this.anchorX;
        this.centerY = -(this.width / 2.0 / Math.tan(this.angleSpan / 2.0) + 0.5);
        this.centerY += this.minX;
        this.centerY = (int) (this.height - this.centerY);
        return new Point((int) this.centerX, (int) this.centerY);
    }

    /**
     * Receives 0 or 1 from moveTo when the position comes near a whole item.
     */
    public interface PhaseListener {
        public void onPhaseChanged(int phase);
    }
}
