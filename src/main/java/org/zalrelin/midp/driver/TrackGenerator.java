package org.zalrelin.midp.driver;

import java.util.Random;

/* * * * *
 * Class responsible for generating the look-ahead track map
 *
 * The following values are randomly generated:
 *     Obstacle type / position / height
 */
final class TrackGenerator {

    public static final int DIR_UP = 1;
    public static final int DIR_DOWN = 2;
    public static final int DIR_NONE = -1;

    public static final int LANE_LEFT = 1;
    public static final int LANE_MID = 2;
    public static final int LANE_RIGHT = 3;

    public int width;  //  width of playable area (race track width)
    public int height;  //  height of playable area (race track height)

    private static final int CYCLE = 15;  //  obstacle generation frequency
    public static final int PAD_SIZE = 3;  //  margin allowed outside the track
    public static final int MIN_GAP = 2;  //  min distance that counts as a miss
    public static final int FULL_ENERGY = 700;  //  maximum player's energy status
    private static final int BONUS = 200;  //  energy gained by collecting a bonus entry
    private static final int OVERLOAD_PENALTY = 5;  //  energy lost while off the track

    private int[] kinds;  //  entry types (0 - empty, -1 - bonus, 1 and 2 - obstacles)
    private int[] positions;  //  lane of each entry
    private int[] heights;  //  barrier positions (Integer.MIN_VALUE - no barrier)

    private int centre;  //  the player's position across the track
    private int cursor;  //  index of the entry the player is at
    private int tick = 0;  //  elapsed ticks of generation process

    /**
     * Reserve is earned by passing obstacles and barriers and by bonuses, and one unit is spent
     * per off-track tick.
     */
    private int reserve;
    private int energy = FULL_ENERGY;  //  player's energy status

    private int pending;  //  remaining forced movement of the centre (0 -- none)

    private Random random = new Random();

    /*
     * @param height -- height of playable area
     * @param width -- width of playable area
     */
    public TrackGenerator(int height, int width) {
        this.height = height;
        this.width = width;

        this.kinds = new int[this.width + 2]; // race track width + 2 steps ahead
        this.positions = new int[this.width + 2]; // race track width + 2 steps ahead
        this.heights = new int[this.width + 2]; // race track width + 2 steps ahead

        this.centre = this.height / 2;
        this.cursor = this.width - 1;

        for (int i = 0; i < heights.length; i++) {
            // Integer.MIN_VALUE marks no barrier, because the default 0 would read as a barrier in
            // lane 0.
            heights[i] = Integer.MIN_VALUE;
        }

    }

    public void moveCentreLeft() {
        if (pending == 0) {
            this.centre--;
        }
    }

    public void moveCentreRight() {
        if (pending == 0) {
            this.centre++;
        }
    }

    public boolean moveCursorLeft() {
        if (pending == 0) {
            // The cursor is kept within 4..width-2. It starts at width-1, so right moves fail
            // until it has moved left.
            if (cursor > 4) {
                cursor--;
                return true;
            }
        }
        return false;
    }

    public boolean moveCursorRight() {
        if (pending == 0) {
            if (cursor < this.width - 2) {
                cursor++;
                return true;
            }
        }
        return false;
    }

    /**
     * Advances the track by one tick and checks the entry at the cursor.
     *
     * @return 0 -- nothing happened, 1 -- out of energy, 2 -- hit an obstacle, 3 -- hit a barrier
     */
    public int nextAction() {
        final int lane;
        int action = 0;

        // Bonus period is width*BONUS*CYCLE/FULL_ENERGY ticks. For width 70 that is 70*200*15/700
        // = 300, so bonuses land on ticks 285, 585 and so on, taking the place of the obstacle due
        // on those ticks. Width must be at least 1 or the divisor is zero.
        if ((this.tick + CYCLE) % (this.width * BONUS * CYCLE / FULL_ENERGY) == 0) {
            action = -1;
        } else if (this.tick % CYCLE == 0) {
            // This is always 1 or 2, because Math.abs(Integer.MIN_VALUE) is negative but its
            // remainder is 0.
            action = Math.abs(random.nextInt()) % 2 + 1;
        }
        this.tick++;

        // Index 0 holds the newest entry. Every tick each entry moves one index up and the last
        // one drops off.
        System.arraycopy(kinds, 0, kinds, 1, kinds.length - 1);
        kinds[0] = action;

        // Taking the remainder before Math.abs keeps the lane in 0..height-1, even for
        // Integer.MIN_VALUE. Height must be nonzero.
        lane = Math.abs(random.nextInt() % this.height);
        System.arraycopy(this.positions, 0, this.positions, 1, this.positions.length - 1);
        this.positions[0] = lane;

        //  barriers scroll at half speed
        if (this.tick % 2 == 0) {
            System.arraycopy(heights, 0, heights, 1, heights.length - 1);

            // Tick is already incremented here, and one barrier appears every 30 shifts, that is
            // every 60 ticks.
            if ((this.tick / 2) % 30 == 12) {
                heights[0] = Math.abs(random.nextInt() % this.height);
            } else {
                heights[0] = Integer.MIN_VALUE;
            }
        }
        adjustHeights();

        this.centre += pending;
        if (pending > 0) {
            pending--;
            energy--;
        } else if (pending < 0) {
            pending++;
            energy--;
        }

        // Every tick costs 1 energy. Off the track with reserve it costs OVERLOAD_PENALTY more and
        // clamps the centre to PAD_SIZE outside, so height 10 gives -3..12. Without reserve there
        // is no clamp.
        if ((this.centre < 0) || (this.centre >= this.height)) {
            if (this.reserve > 0) {
                this.reserve--;
                this.energy -= OVERLOAD_PENALTY;

                if (this.centre < -PAD_SIZE) {
                    this.centre = -PAD_SIZE;
                } else if (this.centre >= this.height + PAD_SIZE) {
                    this.centre = this.height + PAD_SIZE - 1;
                }
                energy--;
            } else {
                energy--;
            }
        } else {
            energy--;
        }

        // Running out of energy is reported before any collision on the same tick.
        if (energy <= 0) {
            return 1;
        }

        final int colliding = kinds[cursor];
        final int yCollideCenter = positions[cursor];

        switch (colliding) {
            case -1:
                if (yCollideCenter == this.centre) {
                    energy += BONUS;
                    if (this.energy > FULL_ENERGY) {
                        energy = FULL_ENERGY;
                    }
                    reserve += 10;
                    // Clearing the entry stops a second collection if the cursor steps right onto
                    // it after the shift.
                    kinds[cursor] = 0;
                }
                break;
            case 1:
                if (Math.abs(yCollideCenter - this.centre) < MIN_GAP) {
                    return 2;
                }
                reserve += 5;
                break;
            case 2:
                //  a near hit pushes the player sideways for a few ticks
                if (Math.abs(yCollideCenter - this.centre) < MIN_GAP) {
                    // Pending is always 2 or 3, and nextAction then moves the centre 3+2+1 or 2+1
                    // over the next ticks. The move methods stay locked until it reaches zero.
                    pending = Math.abs(random.nextInt()) % 2 + MIN_GAP;
                    if (random.nextInt() < 0) {
                        pending *= -1;
                    }
                    if (reserve > 0) {
                        reserve--;
                    }
                } else {
                    reserve++;
                }
                break;
            default:
                break;
        }

        // This runs after the entry check, so a barrier hit still returns 3 even if a bonus was
        // collected this tick.
        final int yCollideBlock = heights[cursor];
        if (yCollideBlock != Integer.MIN_VALUE) {
            if (Math.abs(yCollideBlock - this.centre) < MIN_GAP) {
                return 3;
            }
            reserve += 3;
        }
        return 0;
    }

    /**
     * Helper method which pushes barriers away from nearby obstacles
     * and back onto the track when no obstacle is near.
     */
    public void adjustHeights() {
        int leftH, leftY, rightH, i;
        for (i = 0; i < 4; i++) {
            leftH = heights[i];
            if (leftH != Integer.MIN_VALUE) {
                leftY = positions[i];
                int offset = leftH - leftY;
                // A difference of 0 pushes the barrier down.
                if (kinds[i] > 0 && Math.abs(offset) < MIN_GAP) {
                    if (offset > 0) {
                        heights[i] += 2;
                    } else {
                        heights[i] -= 2;
                    }
                }
            }
        }
        // Slots width and width+1 are never adjusted.
        for (int j = 4; j < width; j++) {
            leftH = heights[j];
            if (leftH != Integer.MIN_VALUE) {
                leftY = leftH - positions[j - 4];
                rightH = leftH - positions[j - 3];

                if (kinds[j - 4] > 0) {
                    if (Math.abs(leftY) < MIN_GAP) {
                        if (leftY > 0) {
                            heights[j]++;
                        } else {
                            heights[j]--;
                        }
                    }
                }

                if (kinds[j - 3] > 0) {
                    if (Math.abs(rightH) < MIN_GAP) {
                        if (rightH > 0) {
                            heights[j]++;
                        } else {
                            heights[j]--;
                        }
                    }
                }

                boolean clear = true;
                // The lower bound keeps j-k at most width, inside the width+2 arrays, so the scan
                // covers entries j-4 to j+4.
                for (int k = Math.max(-4, j - width); k <= 4; k++) {
                    if (kinds[j - k] > 0) {
                        clear = false;
                        break;
                    }
                }
                // Away from obstacles, an off-track barrier drifts one step back toward
                // 0..height-1 per call. The test uses the value read before this call's pushes.
                if (clear) {
                    if (leftH < 0) {
                        heights[j]++;
                    } else if (leftH >= this.height) {
                        heights[j]--;
                    }
                }
            }
        }
    }

    public int getCentre() {
        return this.centre;
    }

    public int getCursor() {
        return this.cursor;
    }

    /**
     * This returns the live array, so changes by the caller alter the track.
     */
    public int[] getKinds() {
        return this.kinds;
    }

    public int[] getPositions() {
        return this.positions;
    }

    public int[] getHeights() {
        return this.heights;
    }

    public int getReserve() {
        return this.reserve;
    }

    public int getEnergy() {
        return this.energy;
    }

}
