/*
 * Runs a step-by-step tutorial overlay: the step number picks which panel, text box, blinking
 * highlight frame and animated prompt are painted, and which keys move the tutorial on. The host
 * calls paint once per frame and handleKey for each key press, and the two share step and tick.
 * paint counts frames in tick, and handleKey reads tick to hold back input, then bumps step and
 * zeroes tick whenever a listed key advances. Steps run from 0 to 40, first through a troop
 * configuration part (up to 14) and then a battlefield part (15 on). The last step hands control
 * back by closing the host popup.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TutorialScreen {
        /**
         * Index of the current tutorial page, from 0 to 40; only handleKey changes it, and only
         * ever by adding one, so pages can never be revisited.
         */
        private int step;
        /**
         * Frame counter for the current step: paint adds one per call and handleKey puts it back
         * to 0 on every advance, so it measures how long the page has been up.
         */
        private int tick;
        /**
         * Owner whose popup flag is cleared to leave the tutorial.
         */
        private GameStage host;
        private Image pressFiveImage;
        private Sprite sprite;
        /**
         * Plays the press-five sprite; each page draws it at its own coordinates once enough
         * frames have passed.
         */
        private Animator animator;
    /**
     * Loads the image and the sprite definition once, so paint only has to draw; a new instance
     * always starts at step 0 with a fresh frame count.
     */
    public TutorialScreen(GameStage host)
    {
        this.host = host;
        pressFiveImage = GameUtils.loadImage("worldmap/five");
        sprite = new Sprite("/worldmap/press_five.sprite", pressFiveImage);
        animator = new Animator(sprite);
        step = 0;
        tick = 0;
    }
        
    /**
     * Takes one key press and decides whether it moves the tutorial on. Most steps advance only on
     * -5 or '5', some also on -6 or -7. Steps 5, 6, 8 and 28 advance on any key once the delay has
     * passed, and a few need one specific key: '0' at 17, -2 or '8' at 31, -4 or '6' at 33. It
     * returns false only when an advance happens at step 7, 9, 11, 12, 13, 14, 17, 27, 29, 31, 33
     * or 35; every other path, including ignored keys, returns true.
     */
    public final boolean handleKey(int key)
    {
        // Checked before the delay gate, so -7 closes the host popup at any step, even in a page's
        // first frames; the switch below may still act on the same key afterwards.
        if(key == -7)
            host.setPopupOpen(false);
        // Input is ignored until the current step has been shown for a while
        if(tick < 25)
            return true;
        // Each case compares key against the keys that end that page. On a match it moves to the
        // next step and restarts tick at 0, so the next page again shows six blank frames and
        // refuses input for 25 paint calls.
        switch(step)
        {
        // Opening question: -6, -5 or '5' enters the tour, while -7 only closes the popup and
        // leaves step at 0.
        case 0:
            switch(key)
            {
            case -7: 
                host.setPopupOpen(false);
                break;
            case -6: 
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 1:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 2:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 3:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 4:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        // Steps 5 and 6 check no key at all, so whatever is pressed after the delay moves on.
        case 5:
            step++;
            tick = 0;
            break;
        
        case 6:
            step++;
            tick = 0;
            break;
        
        // Here the advancing key makes handleKey return false at once and skips the final return
        // true; keys that do not match still break out and end with true.
        case 7:
            switch(key)
            {
            case -6: 
            case -5: 
            case '5':
                step++;
                tick = 0;
                return false;
            }
            break;
        
        // Any key moves past this page.
        case 8:
            step++;
            tick = 0;
            break;
        
        case 9:
            switch(key)
            {
            case -6: 
            case -5: 
            case '5':
                step++;
                tick = 0;
                return false;
            }
            break;
        
        case 10:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 11:
            switch(key)
            {
            case -6: 
            case -5: 
            case '5':
                step++;
                tick = 0;
                return false;
            }
            break;
        
        case 12:
            switch(key)
            {
            case -6: 
            case -5: 
            case '5':
                step++;
                tick = 0;
                return false;
            }
            break;
        
        case 13:
            switch(key)
            {
            case -6: 
            case -5: 
            case '5':
                step++;
                tick = 0;
                return false;
            }
            break;
        
        // At step 14, a key other than -6, -5 or '5' drops into step 15's test, which matches only
        // -5 or '5'. Those were already taken above, so such keys leave step unchanged and end
        // with true.
        case 14:
            switch(key)
            {
            case -6: 
            case -5: 
            case '5':
                step++;
                tick = 0;
                return false;
            }
            // fall through
            
        case 15:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;

        case 16:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        // Only '0' moves on here; -5 and '5' have no effect at this step.
        case 17:
            switch(key)
            {
            case '0':
                step++;
                tick = 0;
                return false;
            }
            break;
        
        case 18:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 19:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 20:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 21:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 22:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 23:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 24:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 25:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 26:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 27:
            switch(key)
            {
            // -7 at this step has already closed the host popup at the top of the method, and it
            // also advances to step 28.
            case -7: 
            case -5: 
            case '5':
                step++;
                tick = 0;
                return false;
            }
            break;
        
        // Any key advances past this page.
        case 28:
            step++;
            tick = 0;
            break;
        
        case 29:
            switch(key)
            {
            case -7: 
            case -5: 
            case '5':
                step++;
                tick = 0;
                return false;
            }
            break;
        
        case 30:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        // Only -2 or '8' moves on here, matching the "Press '8'" prompt painted for this step.
        case 31:
            switch(key)
            {
            case -2: 
            case '8':
                step++;
                tick = 0;
                return false;
            }
            break;
        
        case 32:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        // Only -4 or '6' moves on here, matching the "Press '6'" prompt.
        case 33:
            switch(key)
            {
            case -4: 
            case '6':
                step++;
                tick = 0;
                return false;
            }
            break;
        
        case 34:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 35:
            switch(key)
            {
            case -6: 
            case -5: 
            case '5':
                step++;
                tick = 0;
                return false;
            }
            break;
        
        case 36:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 37:
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        // The last three steps need more than 35 frames, not just 25: at tick 30 the earlier gate
        // lets the key through, but this break still ignores it.
        case 38:
            if(tick <= 35)
                break;
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        case 39:
            if(tick <= 35)
                break;
            switch(key)
            {
            case -5: 
            case '5':
                step++;
                tick = 0;
                break;
            }
            break;
        
        // The final step never increments step. -5 or '5' closes the host popup instead, so step
        // stays at 40, and any further paint calls keep drawing this page.
        case 40:
            if(tick <= 35)
                break;
            switch(key)
            {
            case -5: 
            case '5':
                host.setPopupOpen(false);
                break;
            }
            break;
        }
        // Reached for every key that did not return false early, whether or not it changed
        // anything.
        return true;
    }

    /**
     * Draws the page for the current step and adds one to tick per call. While tick is 0 to 5 it
     * draws nothing, so each new step opens with six blank frames. Most pages add the animated
     * prompt only after tick passes 20, or 30 on steps 38 to 40, and tick is also handed to
     * drawTextBox and drawHighlight every frame.
     */
    public final void paint(Graphics graphics)
    {
        // The early return still counts the frame; without it tick would stay at 0 and nothing
        // would ever be drawn.
        if(tick <= 5)
        {
            tick++;
            return;
        }
        switch(step)
        {
        case 0:
            // Steps 0, 1, 15 and 40 use this same panel call with last argument 3 and plain
            // strings, while the text-box pages pass 20.
            GameCanvas.drawPanel(graphics, 120, 160, 200, 100, 3);
            DrawUtil.drawString(graphics, "Need tutorials?", 120, 130, 0xffffff, 17);
            DrawUtil.drawString(graphics, "Yes", 64, 173, 0xffffff, 20);
            DrawUtil.drawString(graphics, "No", 160, 173, 0xffffff, 20);
            break;

        // Single-line welcome page; the prompt joins it from tick 21.
        case 1:
            GameCanvas.drawPanel(graphics, 120, 160, 200, 100, 3);
            // Starts the line half a font height above y 160, for example at 152 with a 16-pixel
            // font, so the text straddles the panel's y of 160.
            DrawUtil.drawString(graphics, "Welcome to the troops configuration area:", 120, 160 - (Display.fontHeight >> 1), 0xffffff, 17);
            if(tick > 20)
            {
                animator.draw(graphics, 200, 190);
            }
            break;
        
        case 2:
            drawHighlight(graphics, 10, 42, 216, 39, tick);
            // Each text box sits 10 pixels inside its panel on every side: the panel at 16,105
            // sized 206 by 179 gives a box at 26,115 sized 186 by 159.
            GameCanvas.drawPanel(graphics, 16, 105, 206, 179, 20);
            GameCanvas.drawTextBox(graphics, "The top area is played by the selected unit [? ] Icons represent battle units to be selected.", 26, 115, 186, 159, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 207, 264);
            }
            break;
        
        case 3:
            drawHighlight(graphics, 103, 100, 128, 101, tick);
            GameCanvas.drawPanel(graphics, 10, 217, 218, 91, 20);
            GameCanvas.drawTextBox(graphics, "Below is a weapon storage area, where the lock means you can not use until the battle opened.", 20, 227, 198, 71, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 208, 288);
            }
            break;
        
        case 4:
            drawHighlight(graphics, 2, 209, 237, 88, tick);
            GameCanvas.drawPanel(graphics, 3, 77, 230, 129, 20);
            GameCanvas.drawTextBox(graphics, "Below is the description text. Which will provide basic information", 13, 87, 210, 109, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 213, 186);
            }
            break;
        
        case 5:
            drawHighlight(graphics, 10, 42, 214, 32, tick);
            GameCanvas.drawPanel(graphics, 10, 100, 215, 182, 20);
            GameCanvas.drawTextBox(graphics, "[? ] Icons represent battle units to be selected. Do not open lock icon. When you have selected battle unit you can later choose to sit in the right to enter the fighting.", 20, 110, 195, 162, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 205, 262);
            }
            break;
        
        case 6:
            GameCanvas.drawPanel(graphics, 10, 100, 215, 182, 20);
            GameCanvas.drawTextBox(graphics, "Cursor at selected battle unit area. Click on [? ] icon by 5/left soft key to allows the cursor into the disposable unit warehouse district. Let's try that.", 20, 110, 195, 162, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 199, 254);
            }
            break;
        
        // This page shows only a highlight frame, with no text, while handleKey waits for -6, -5
        // or '5'.
        case 7:
            drawHighlight(graphics, 16, 223, 209, 61, tick);
            break;

        case 8:
            GameCanvas.drawPanel(graphics, 14, 216, 210, 79, 20);
            GameCanvas.drawTextBox(graphics, "Well, let's choose ordinary soldiers.", 24, 226, 190, 59, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 204, 275);
            }
            break;
        
        case 9:
            GameCanvas.drawPanel(graphics, 14, 216, 210, 79, 20);
            GameCanvas.drawTextBox(graphics, "Now press \"5\" key", 24, 226, 190, 59, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 204, 275);
            }
            drawHighlight(graphics, 102, 103, 34, 34, tick);
            break;
        
        case 10:
            GameCanvas.drawPanel(graphics, 17, 91, 206, 206, 20);
            GameCanvas.drawTextBox(graphics, "Well, the first cell unit already has ordinary soldiers. Then we can choose a missile troops.", 27, 101, 186, 186, tick, 0xffffff);
            drawHighlight(graphics, 12, 44, 34, 34, tick);
            if(tick > 20)
            {
                animator.draw(graphics, 203, 277);
            }
            break;
        
        case 11:
            // Both frames blink together because they get the same tick.
            drawHighlight(graphics, 163, 103, 34, 34, tick);
            drawHighlight(graphics, 16, 223, 216, 65, tick);
            break;
        
        case 12:
            GameCanvas.drawPanel(graphics, 18, 219, 194, 67, 20);
            GameCanvas.drawTextBox(graphics, "Now press the '5 'key", 28, 229, 174, 47, tick, 0xffffff);
            drawHighlight(graphics, 163, 103, 34, 34, tick);
            break;
        
        case 13:
            GameCanvas.drawPanel(graphics, 16, 98, 204, 185, 20);
            GameCanvas.drawTextBox(graphics, "Troops have now configured and when all the space used after the expiry of the cursor, it will stop at check mark, press '5' to enter the battle.", 26, 108, 184, 165, tick, 0xffffff);
            drawHighlight(graphics, 193, 45, 34, 34, tick);
            if(tick > 20)
            {
                animator.draw(graphics, 200, 263);
            }
            break;
        
        // Another text-free page with two frames; handleKey waits for -6, -5 or '5'.
        case 14:
            drawHighlight(graphics, 67, 169, 25, 25, tick);
            drawHighlight(graphics, 1, 298, 52, 20, tick);
            break;
            
        case 15:
            GameCanvas.drawPanel(graphics, 120, 160, 200, 100, 3);
            DrawUtil.drawString(graphics, "Here is a battlefield.", 120, 160 - (Display.fontHeight >> 1), 0xffffff, 17);
            if(tick > 20)
            {
                animator.draw(graphics, 200, 190);
            }
            break;
            
        case 16:
            GameCanvas.drawPanel(graphics, 8, 73, 226, 183, 20);
            GameCanvas.drawTextBox(graphics, "You can use the '0 'key to open a small map that can be used to observe the enemy's position or view the strategic airdrop of supplies place. Try it", 18, 83, 206, 163, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 214, 236);
            }
            drawHighlight(graphics, 0, 15, 90, 13, tick);
            break;
        
        case 17:
            GameCanvas.drawPanel(graphics, 18, 219, 194, 67, 20);
            GameCanvas.drawTextBox(graphics, "Press '0 'key", 28, 229, 174, 47, tick, 0xffffff);
            // The frame is 15 pixels tall here, against 13 on step 16, although both start at 0,15
            // and are 90 wide.
            drawHighlight(graphics, 0, 15, 90, 15, tick);
            break;
        
        case 18:
            GameCanvas.drawPanel(graphics, 8, 73, 226, 183, 20);
            GameCanvas.drawTextBox(graphics, "Well, let's look at other information bar.", 18, 83, 206, 163, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 214, 236);
            }
            break;
        
        case 19:
            GameCanvas.drawPanel(graphics, 8, 73, 226, 183, 20);
            GameCanvas.drawTextBox(graphics, "The information bar of the upper left corner displays population and the current layout can be arranged at largest population.", 18, 83, 206, 163, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 214, 236);
            }
            drawHighlight(graphics, 19, 0, 47, 11, tick);
            break;
        
        case 20:
            GameCanvas.drawPanel(graphics, 8, 73, 226, 183, 20);
            GameCanvas.drawTextBox(graphics, "The right information bar indicates Population. Killing aliens, you'll earn money. That can supply boxes and other sources.", 18, 83, 206, 163, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 214, 236);
            }
            drawHighlight(graphics, 87, 0, 68, 13, tick);
            break;
        
        case 21:
            GameCanvas.drawPanel(graphics, 31, 98, 180, 138, 20);
            GameCanvas.drawTextBox(graphics, "Icon on the top right of your badges, based on your rank  changes", 41, 108, 160, 118, tick, 0xffffff);
            drawHighlight(graphics, 198, 0, 43, 18, tick);
            if(tick > 20)
            {
                animator.draw(graphics, 201, 226);
            }
            break;
        
        case 22:
            GameCanvas.drawPanel(graphics, 31, 98, 180, 138, 20);
            GameCanvas.drawTextBox(graphics, "Flashing square box indicates aliens numbers of each level and the current wave number.", 41, 108, 160, 118, tick, 0xffffff);
            drawHighlight(graphics, 59, 284, 36, 16, tick);
            if(tick > 20)
            {
                animator.draw(graphics, 201, 226);
            }
            break;
        
        case 23:
            GameCanvas.drawPanel(graphics, 31, 98, 180, 138, 20);
            GameCanvas.drawTextBox(graphics, "This data indicates  value of your life, when a monster reach the exit will be deducted the value of your life. When it is zero, the game is over.", 41, 108, 160, 118, tick, 0xffffff);
            drawHighlight(graphics, 57, 300, 49, 17, tick);
            if(tick > 20)
            {
                animator.draw(graphics, 201, 226);
            }
            break;
        
        case 24:
            GameCanvas.drawPanel(graphics, 31, 98, 180, 138, 20);
            GameCanvas.drawTextBox(graphics, "Value of life bar shows your contributions and when it reaches a certain value, will increase your rank, you can kill monsters to obtain contributions.", 41, 108, 160, 118, tick, 0xffffff);
            drawHighlight(graphics, 111, 301, 70, 14, tick);
            if(tick > 20)
            {
                animator.draw(graphics, 201, 226);
            }
            break;
        
        case 25:
            // A 90 by 90 frame from 0,15, larger than the 90 by 13 frame of step 16 at the same
            // corner.
            drawHighlight(graphics, 0, 15, 90, 90, tick);
            GameCanvas.drawPanel(graphics, 31, 98, 180, 138, 20);
            GameCanvas.drawTextBox(graphics, "After a period of time the purple monster from the position on the map there, exports to the blue point. You can see the monster in a small map of the moving route.", 41, 108, 160, 118, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 201, 226);
            }
            break;
        
        case 26:
            GameCanvas.drawPanel(graphics, 31, 98, 180, 138, 20);
            GameCanvas.drawTextBox(graphics, "Then I'll teach you how to build own troops. Press the '5 ' to built the interface.", 41, 108, 160, 118, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 201, 226);
            }
            break;
        
        case 27:
            GameCanvas.drawPanel(graphics, 31, 98, 180, 138, 20);
            GameCanvas.drawTextBox(graphics, "Now press the '5 'key.", 41, 108, 160, 118, tick, 0xffffff);
            drawHighlight(graphics, 195, 300, 41, 32, tick);
            if(tick > 20)
            {
                animator.draw(graphics, 201, 226);
            }
            break;
        
        case 28:
            drawHighlight(graphics, 139, 74, 74, 111, tick);
            GameCanvas.drawPanel(graphics, 6, 136, 146, 181, 20);
            GameCanvas.drawTextBox(graphics, "Now we can see the configuration area in the army troops, press the arrow key to select the troops you want to build. Let's build a common soldier.", 16, 146, 126, 161, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 132, 297);
            }
            break;
        
        case 29:
            GameCanvas.drawPanel(graphics, 18, 219, 194, 67, 20);
            GameCanvas.drawTextBox(graphics, "Now press the '5 'key", 28, 229, 174, 47, tick, 0xffffff);
            drawHighlight(graphics, 139, 74, 42, 42, tick);
            break;
        
        case 30:
            GameCanvas.drawPanel(graphics, 2, 194, 236, 123, 20);
            GameCanvas.drawTextBox(graphics, "Now you can place the soldier in place, the unit can not be built in the river, move it to shore.", 12, 204, 216, 103, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 218, 297);
            }
            break;
        
        // Prompt-only page with no animator; handleKey here accepts only -2 or '8'.
        case 31:
            GameCanvas.drawPanel(graphics, 36, 215, 164, 55, 20);
            GameCanvas.drawTextBox(graphics, "Press '8'", 46, 225, 144, 35, tick, 0xffffff);
            break;
        
        case 32:
            GameCanvas.drawPanel(graphics, 44, 123, 152, 157, 20);
            GameCanvas.drawTextBox(graphics, "But this position is too close to the exit, we move to the right one space.", 54, 133, 132, 137, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 176, 250);
            }
            break;
        
        case 33:
            GameCanvas.drawPanel(graphics, 36, 215, 164, 55, 20);
            GameCanvas.drawTextBox(graphics, "Press '6'", 46, 225, 144, 35, tick, 0xffffff);
            break;
        
        case 34:
            GameCanvas.drawPanel(graphics, 44, 123, 152, 157, 20);
            GameCanvas.drawTextBox(graphics, "This position is more reasonable to built it.", 54, 133, 132, 137, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 176, 260);
            }
            break;
        
        case 35:
            GameCanvas.drawPanel(graphics, 36, 215, 164, 55, 20);
            // Pressing -6, -5 or '5' on this page returns false from handleKey.
            GameCanvas.drawTextBox(graphics, "Press '5 '", 46, 225, 144, 35, tick, 0xffffff);
            break;
        
        case 36:
            GameCanvas.drawPanel(graphics, 8, 137, 223, 122, 20);
            GameCanvas.drawTextBox(graphics, "Thus, built an ordinary soldier to enter the state, the built troops needs to consume money, and takes some time.", 18, 147, 203, 102, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 211, 239);
            }
            break;
        
        case 37:
            GameCanvas.drawPanel(graphics, 8, 137, 223, 122, 20);
            GameCanvas.drawTextBox(graphics, "Move the cursor to the side of unit, by pressing  5 on it, there will be units of processing panels, that will allow you upgrade units to achieve higher performance and also allow to sell. Also view the current status of functional units.", 18, 147, 203, 102, tick, 0xffffff);
            if(tick > 20)
            {
                animator.draw(graphics, 211, 239);
            }
            break;
        
        case 38:
            GameCanvas.drawPanel(graphics, 8, 137, 223, 122, 20);
            GameCanvas.drawTextBox(graphics, "Enemies coming!!! If you need help, see the left menu in the 'help' section.", 18, 147, 203, 102, tick, 0xffffff);
            // The last three pages show the prompt only from tick 31, in step with handleKey's
            // longer 35-frame gate for them.
            if(tick > 30)
            {
                animator.draw(graphics, 211, 239);
            }
            break;
        
        case 39:
            GameCanvas.drawPanel(graphics, 8, 137, 223, 122, 20);
            GameCanvas.drawTextBox(graphics, "You also need to add your own troops, and quickly arranged a grenade at soldiers in it.", 18, 147, 203, 102, tick, 0xffffff);
            if(tick > 30)
            {
                animator.draw(graphics, 211, 239);
            }
            break;
        
        case 40:
            // Reuses the centred panel layout of step 0; -5 or '5', once tick is past 35, closes
            // the popup from this page.
            GameCanvas.drawPanel(graphics, 120, 160, 200, 100, 3);
            DrawUtil.drawString(graphics, "Start fighting!", 120, 160 - (Display.fontHeight >> 1), 0xffffff, 17);
            if(tick > 30)
            {
                animator.draw(graphics, 210, 200);
            }
            break;
        }
        // Counted after drawing, so the frame just painted used the old value; once handleKey
        // zeroes tick, the next call starts the six blank frames again.
        tick++;
    }

    // Draws a triple-line frame that blinks cyan every fourth tick, red otherwise
    private static void drawHighlight(Graphics graphics, int x, int y, int width, int height, int tick)
    {
        // The blink comes from tick modulo 4: ticks 8 and 12 take the first branch and 9 to 11 the
        // second. Because paint skips ticks 0 to 5, the first frame drawn on a page (tick 6) uses
        // the second colour, and tick 8 is the first in the first colour.
        if(tick % 4 == 0)
        {
            // Three rectangles, each one pixel larger on every side, form a 3-pixel border that
            // grows outward: for 10,42 sized 216 by 39 they are 10,42 at 216x39, then 9,41 at
            // 218x41, then 8,40 at 220x43.
            DrawUtil.drawRect(graphics, x, y, width, height, 0xffff);
            DrawUtil.drawRect(graphics, x - 1, y - 1, width + 2, height + 2, 0xffff);
            DrawUtil.drawRect(graphics, x - 2, y - 2, width + 4, height + 4, 0xffff);
        } else
        {
            // The same three nested outlines as the other branch; only the colour changes.
            DrawUtil.drawRect(graphics, x, y, width, height, 0xff0000);
            DrawUtil.drawRect(graphics, x - 1, y - 1, width + 2, height + 2, 0xff0000);
            DrawUtil.drawRect(graphics, x - 2, y - 2, width + 4, height + 4, 0xff0000);
        }
    }
}
