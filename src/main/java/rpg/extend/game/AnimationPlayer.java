/*
 * Steps through one animation's frames in a loop, one frame per draw call, and hands the actual
 * painting to the shared Animation object with this player's id and draw mode.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;

/**
 * Plays a single animation effect by looping through frames.
 */
public class AnimationPlayer {

    private int frameIndex;
    private int frameCount;
    private int animationId;
    private int drawMode;

    private Animation animation;

    public AnimationPlayer()
    {

    }

    public AnimationPlayer(int animationId, Animation animation){
        // Starting at -1 means the first draw, which increments before painting, shows frame 0;
        // with a frameCount of 4 the frames go 0, 1, 2, 3, 0 and so on.
        frameIndex = -1;
        this.animation = animation;
        frameCount = animation.getFrameCount(animationId);
        this.animationId = animationId;
    }

     public void draw(Graphics g, int x, int y){

        frameIndex++;
        if(frameIndex >= frameCount)
            frameIndex = 0;

        animation.draw(g, x, y, animationId, frameIndex, drawMode);

    }
}
