/*
 * Renders each frame of a running game on Android through OpenGL ES 2.0: a sky backdrop, a castle
 * at the track's end, a tiled road in one of four styles picked by level, a dressed character at
 * the runner's position, birds, jumping dolphins with water drops, and butterflies for game
 * particles. onSurfaceCreated builds the shader programs, scene objects, water drops and sprites,
 * then loads outfit choices and colours from Prefs into public static arrays that
 * CharacterModels.draw reads every frame. drawScene runs per frame: it places the light, eases the
 * camera toward the runner, ticks the frame-rate meter, updates the water drops and draws every
 * part in a fixed order. The inner classes share outer state, notably roadColor, cameraEye,
 * frameCount and textureCache.
 */
package velravan.alexey.running_princess_multy_dress.render;

import app.App;
import app.core.Colors;
import app.core.MeshInstance;
import app.core.MeshLoader;
import app.core.Programs;
import app.core.SceneRenderer;
import app.core.TextureCache;
import app.util.Prefs;

import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Log;

import velravan.alexey.running_princess_multy_dress.LevelGame;
import velravan.alexey.running_princess_multy_dress.R;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Extends SceneRenderer, whose inherited fields such as scaleFactor, cameraEye, cameraTarget,
 * frameCount and textureCache the inner classes read and write directly.
 */
public class GameRenderer extends SceneRenderer {
	RoadScene road;
	public CharacterModels characterModels;
	/**
	 * Single-element arrays, so the chosen outfit can be changed through a public static
	 * reference; draw reads index 0 each frame, so a new value shows on the next frame.
	 * topModelIds picks the top switch case: 0 to 5 draw something, any other value draws no top,
	 * neck or hands.
	 */
	public static int[] topModelIds = { 0 };
	/**
	 * Index into frames taken modulo frames.size(), so 95 with 91 frames picks frame 4; it must be
	 * non-negative because % keeps the sign and a negative index makes get throw. The same holds
	 * for skirtTextureIds.
	 */
	public static int[] topTextureIds = { 0 };
	public static int[] skirtTextureIds = { 0 };
    /**
     * Picks the skirt switch case: 0 to 6 draw something, any other value draws no legs, skirt or
     * shoes.
     */
    public static int[] skirtModelIds = { 0 };
    /**
     * Sets the world scale, shares it with Programs, widens the inherited frustum size and near
     * plane tenfold and sets the far plane to 1000, all before any surface exists.
     */
    public GameRenderer() {
		System.out.println("MyRenderer.MyRenderer");
		scaleFactor = 0.0005f;
		Programs.worldScale = scaleFactor;
        frustumSize *= 10;
        nearPlane *= 10;
        far = 1000f;
	}

    /**
     * Keeps the light at a fixed offset from the runner: a runner at (3, 40) puts the light at
     * (-2, 42, 10). Called at the start of every drawScene, so the light follows the runner each
     * frame.
     */
    private void setLightPosition(float x, float y) {

        Programs.lightPosition[0] = x - 5;
        Programs.lightPosition[1] = y + 2;
        Programs.lightPosition[2] = 10;
    }

    /**
     * Holds one MeshInstance per body or clothing part, all at scale 0.01, and draws the subset
     * chosen by topModelIds and skirtModelIds at the runner's position, each part textured with an
     * outfit frame, the skin texture, the shoes texture or girlTexture.
     */
    public class CharacterModels {
        float scale = 0.01f;
        MeshInstance top0, top1, top2, top3,top4,top5,top6,top7;
        MeshInstance neck, face,hair, hand0, hand1, hand2, hand3, legs0,legs1,legs2,legs3,legs4,legs5, skirtLong0,skirtLong1, skirtBig00,skirtBig01, skirtBig1;
        TextureCache.TextureKey skinTexture, girlTexture,shoesTexture;
        /**
         * One TextureKey per girlFrames entry, in the same order; the outfit texture ids index
         * this list.
         */
        ArrayList<TextureCache.TextureKey> frames = new ArrayList<TextureCache.TextureKey>();

        CharacterModels() {
            top0 = new MeshInstance("top0.db", "top0_", scale, null, null, 0);
            top1 = new MeshInstance("top1.db", "top1_", scale, null, null, 0);
            top2 = new MeshInstance("top2.db", "top2_", scale, null, null, 0);
            top3 = new MeshInstance("top3.db", "top3_", scale, null, null, 0);
            top4= new MeshInstance("top4.db", "top4_", scale, null, null, 0);
            top5 = new MeshInstance("top5.db", "top5_", scale, null, null, 0);
            top6 = new MeshInstance("top6.db", "top6_", scale, null, null, 0);
            top7 = new MeshInstance("top7.db", "top7_", scale, null, null, 0);

            neck = new MeshInstance("neck.db", "neck_", scale, null, null, 0);
            face = new MeshInstance("face.db", "face_", scale, null, null, 0);
            // Only the hair mesh is built with a colour array, hairColor; onSurfaceCreated creates
            // this object before it writes the stored hair colour into that array's elements.
            hair= new MeshInstance("hair.db", "hair_", scale, hairColor, null, 0);

            hand0 = new MeshInstance("hand0.db", "hand0_", scale, null, null, 0);
            hand1 = new MeshInstance("hand1.db", "hand1_", scale, null, null, 0);
            hand2 = new MeshInstance("hand2.db", "hand2_", scale, null, null, 0);
            hand3 = new MeshInstance("hand3.db", "hand3_", scale, null, null, 0);
            legs0 = new MeshInstance("legs0.db", "legs0_", scale, null, null, 0);
            legs1 = new MeshInstance("legs1.db", "legs1_", scale, null, null, 0);
            legs2 = new MeshInstance("legs2.db", "legs2_", scale, null, null, 0);
            legs3 = new MeshInstance("legs3.db", "legs3_", scale, null, null, 0);
            legs4 = new MeshInstance("legs4.db", "legs4_", scale, null, null, 0);
            legs5 = new MeshInstance("legs5.db", "legs5_", scale, null, null, 0);
            skirtLong0 = new MeshInstance("skirt_long0.db", "skirt_", scale, null, null, 0);
            skirtLong1 = new MeshInstance("skirt_long1.db", "skirt_", scale, null, null, 0);
            skirtBig00 = new MeshInstance("skirt_big0_0.db", "skirt_", scale, null, null, 0);
            skirtBig01 = new MeshInstance("skirt_big0_1.db", "skirt_", scale, null, null, 0);
            skirtBig1 = new MeshInstance("skirt_big1.db", "skirt_", scale, null, null, 0);
            skinTexture = textureCache.new TextureKey(R.drawable.skin_texture);
            girlTexture = textureCache.new TextureKey(R.drawable.winx_girl_texture);
            shoesTexture = textureCache.new TextureKey(R.drawable.shoes_texture);
            // girlFrames holds 91 ids, so frames ends with 91 keys and the modulo in draw maps any
            // non-negative id onto them.
            for (int x : girlFrames) {
                frames.add(textureCache.new TextureKey(x));
            }
        }


        /**
         * Draws the whole character at (x, y) and the runner's z, every part sharing one heading
         * and one animation frame so they move together. Nothing is drawn until the scene reports
         * loaded; that return comes before culling is disabled, so the culling state is left as it
         * was. Otherwise culling is off for all parts and switched back on at the end.
         */
        public void draw(LevelGame game, float x, float y) {
            if (!SceneRenderer.isLoaded()) {
                return;
            }
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            // heading goes in the same argument slot the road uses for rotation: 225 while going
            // down, 135 otherwise.
            float heading;
            // The cast requires game.runner to be a LevelGame.Runner, the type that holds
            // goingDown.
            if (((LevelGame.Runner) game.runner).goingDown) {
                heading = 225;
            } else {
                heading = 135;
            }


            // the running animation only plays once loading has finished
            int animFrame = 0;
            // While meshes are still loading the character holds frame 0; afterwards frameCount %
            // 20 cycles frames 0 to 19, e.g. a frame count of 47 gives frame 7.
            if (MeshLoader.pendingTasks.isEmpty())
                animFrame = (frameCount % 20);
            // Top and skirt draw their keys from the same frames list, so they can show the same
            // or different outfit frames; with 91 frames, id 91 wraps back to frame 0.
            TextureCache.TextureKey topTextureModel=frames.get(topTextureIds[0] % frames.size());
            TextureCache.TextureKey skirtTextureModel=frames.get(skirtTextureIds[0] % frames.size());
            // each top model shows a different set of parts in the outfit texture or bare skin
            switch (topModelIds[0]) {
                case 0:
                    top0.setColor(topColor);
                    top1.setColor(topColor);
                    top2.setColor(topColor);
                    top3.setColor(topColor);
                    top4.setColor(topColor);
                    top5.setColor(topColor);
                    top6.setColor(topColor);
                    top7.setColor(topColor);
                    neck.setColor(tintColor);
                    hand0.setColor(topColor);
                    hand1.setColor(tintColor);
                    hand2.setColor(tintColor);
                    hand3.setColor(tintColor);
                    top0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, topTextureModel, animFrame);
                    top1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, topTextureModel, animFrame);
                    top2.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, topTextureModel, animFrame);
                    top3.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, topTextureModel, animFrame);
                    top4.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, topTextureModel, animFrame);
                    top5.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, topTextureModel, animFrame);
                    top6.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, topTextureModel, animFrame);
                    top7.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, topTextureModel, animFrame);
                    neck.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    hand0.draw(x, y, game.runner.z, 0, 0, heading, 1,1,  1, topTextureModel, animFrame);
                    hand1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1,  1, skinTexture, animFrame);
                    hand2.draw(x, y, game.runner.z, 0, 0, heading,1, 1,1, skinTexture, animFrame);
                    hand3.draw(x, y, game.runner.z, 0, 0, heading,1,1,1, skinTexture		, animFrame);
                    break;
                case 1:
                    top0.setColor(topColor);
                    top1.setColor(topColor);
                    top2.setColor(topColor);
                    top3.setColor(topColor);
                    top4.setColor(topColor);
                    top5.setColor(topColor);
                    top6.setColor(topColor);
                    top7.setColor(topColor);
                    neck.setColor(tintColor);
                    hand0.setColor(tintColor);
                    hand1.setColor(tintColor);
                    hand2.setColor(tintColor);
                    hand3.setColor(tintColor);
                    top0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1,1, topTextureModel, animFrame);
                    top1.draw(x, y, game.runner.z, 0, 0, heading, 1,1, 1,topTextureModel, animFrame);
                    top2.draw(x, y, game.runner.z, 0, 0, heading, 1,1, 1,topTextureModel, animFrame);
                    top3.draw(x, y, game.runner.z, 0, 0, heading,1, 1, 1,topTextureModel, animFrame);
                    top4.draw(x, y, game.runner.z, 0, 0, heading, 1,1, 1,topTextureModel, animFrame);
                    top5.draw(x, y, game.runner.z, 0, 0, heading, 1,1, 1,topTextureModel, animFrame);
                    top6.draw(x, y, game.runner.z, 0, 0, heading, 1,1, 1,topTextureModel, animFrame);
                    top7.draw(x, y, game.runner.z, 0, 0, heading, 1,1, 1,topTextureModel, animFrame);
                    neck.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    hand0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    hand1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    hand2.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    hand3.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    break;
                case 2:
                    top0.setColor(tintColor);
                    top1.setColor(tintColor);
                    top2.setColor(topColor);
                    top3.setColor(topColor);
                    top4.setColor(topColor);
                    top5.setColor(tintColor);
                    top6.setColor(tintColor);
                    top7.setColor(topColor);
                    neck.setColor(tintColor);
                    hand0.setColor(tintColor);
                    hand1.setColor(tintColor);
                    hand2.setColor(tintColor);
                    hand3.setColor(tintColor);
                    top0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    top1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    top2.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, topTextureModel, animFrame);
                    top3.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, topTextureModel, animFrame);
                    top4.draw(x, y, game.runner.z, 0, 0, heading,1, 1,1, topTextureModel, animFrame);
                    top5.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    top6.draw(x, y, game.runner.z, 0, 0, heading,1, 1,1, skinTexture, animFrame);
                    top7.draw(x, y, game.runner.z, 0, 0, heading, 1, 1,  1,topTextureModel, animFrame);
                    neck.draw(x, y, game.runner.z, 0, 0, heading,  1, 1,  1,skinTexture, animFrame);
                    hand0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    hand1.draw(x, y, game.runner.z, 0, 0, heading, 1,1, 1, skinTexture, animFrame);
                    hand2.draw(x, y, game.runner.z, 0, 0, heading,1, 1,1, skinTexture, animFrame);
                    hand3.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    break;
                case 3:
                    top0.setColor(tintColor);
                    top1.setColor(tintColor);
                    top2.setColor(tintColor);
                    top3.setColor(topColor);
                    top4.setColor(topColor);
                    top5.setColor(tintColor);
                    top6.setColor(tintColor);
                    top7.setColor(topColor);
                    neck.setColor(tintColor);
                    hand0.setColor(tintColor);
                    hand1.setColor(tintColor);
                    hand2.setColor(tintColor);
                    hand3.setColor(tintColor);
                    top0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    top1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    top2.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    top3.draw(x, y, game.runner.z, 0, 0, heading, 1, 1,  1,topTextureModel, animFrame);
                    top4.draw(x, y, game.runner.z, 0, 0, heading,1, 1, 1,topTextureModel, animFrame);
                    top5.draw(x, y, game.runner.z, 0, 0, heading, 1,1, 1,skinTexture, animFrame);
                    top6.draw(x, y, game.runner.z, 0, 0, heading,1, 1, 1,skinTexture, animFrame);
                    top7.draw(x, y, game.runner.z, 0, 0, heading,  1, 1, 1,topTextureModel, animFrame);
                    neck.draw(x, y, game.runner.z, 0, 0, heading,  1, 1, 1,skinTexture, animFrame);
                    hand0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    hand1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    hand2.draw(x, y, game.runner.z, 0, 0, heading, 1, 1,  1,skinTexture, animFrame);
                    hand3.draw(x, y, game.runner.z, 0, 0, heading, 1,1,  1,skinTexture, animFrame);
                    break;
                case 4:
                    top0.setColor(tintColor);
                    top1.setColor(tintColor);
                    top2.setColor(tintColor);
                    top3.setColor(topColor);
                    top4.setColor(topColor);
                    top5.setColor(tintColor);
                    top6.setColor(topColor);
                    top7.setColor(topColor);
                    neck.setColor(tintColor);
                    hand0.setColor(tintColor);
                    hand1.setColor(tintColor);
                    hand2.setColor(tintColor);
                    hand3.setColor(tintColor);
                    top0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    top1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    top2.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    top3.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, topTextureModel, animFrame);
                    top4.draw(x, y, game.runner.z, 0, 0, heading, 1,1,  1,topTextureModel, animFrame);
                    top5.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1,skinTexture, animFrame);
                    top6.draw(x, y, game.runner.z, 0, 0, heading,1, 1, 1,topTextureModel, animFrame);
                    top7.draw(x, y, game.runner.z, 0, 0, heading,  1,1,  1,topTextureModel, animFrame);
                    neck.draw(x, y, game.runner.z, 0, 0, heading,  1,1, 1,skinTexture, animFrame);
                    hand0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    hand1.draw(x, y, game.runner.z, 0, 0, heading, 1,1,  1,skinTexture, animFrame);
                    hand2.draw(x, y, game.runner.z, 0, 0, heading,1, 1,  1,skinTexture, animFrame);
                    hand3.draw(x, y, game.runner.z, 0, 0, heading, 1,  1, 1,skinTexture, animFrame);
                    break;
                // The only case where the neck uses topColor and the outfit texture; hands 0 to 2
                // are in the outfit too and hand3 alone stays bare.
                case 5:
                    top0.setColor(topColor);
                    top1.setColor(topColor);
                    top2.setColor(topColor);
                    top3.setColor(topColor);
                    top4.setColor(topColor);
                    top5.setColor(topColor);
                    top6.setColor(topColor);
                    top7.setColor(topColor);
                    neck.setColor(topColor);
                    hand0.setColor(topColor);
                    hand1.setColor(topColor);
                    hand2.setColor(topColor);
                    hand3.setColor(tintColor);
                    top0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, topTextureModel, animFrame);
                    top1.draw(x, y, game.runner.z, 0, 0,heading,   1, 1, 1,topTextureModel, animFrame);
                    top2.draw(x, y, game.runner.z, 0, 0, heading,   1,1,  1,topTextureModel, animFrame);
                    top3.draw(x, y, game.runner.z, 0, 0, heading,  1, 1, 1,topTextureModel, animFrame);
                    top4.draw(x, y, game.runner.z, 0, 0, heading,  1, 1, 1,topTextureModel, animFrame);
                    top5.draw(x, y, game.runner.z, 0, 0, heading,1,1,  1,topTextureModel, animFrame);
                    top6.draw(x, y, game.runner.z, 0, 0, heading,   1,1, 1,topTextureModel, animFrame);
                    top7.draw(x, y, game.runner.z, 0, 0, heading,  1,  1, 1,topTextureModel, animFrame);
                    neck.draw(x, y, game.runner.z, 0, 0, heading,   1,  1, 1,topTextureModel, animFrame);
                    hand0.draw(x, y, game.runner.z, 0, 0, heading,  1, 1, 1,topTextureModel, animFrame);
                    hand1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1,topTextureModel, animFrame);
                    hand2.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1,topTextureModel, animFrame);
                    hand3.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    break;
                // Any other id draws nothing here, leaving the character without top, neck or
                // hands while the skirt, face and hair still draw.
                default:
                    break;
            }






            // each skirt model shows a different set of leg and skirt parts
            switch (skirtModelIds[0]) {
                case 0:
                    legs0.setColor(skirtColor);
                    legs1.setColor(skirtColor);
                    legs2.setColor(skirtColor);
                    legs3.setColor(skirtColor);
                    legs4.setColor(skirtColor);
                    legs0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    legs1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    legs2.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    legs3.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    legs4.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    legs5.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, shoesTexture, animFrame);
                    break;
                case 1:
                    legs0.setColor(skirtColor);
                    legs1.setColor(skirtColor);
                    legs2.setColor(skirtColor);
                    legs3.setColor(tintColor);
                    legs4.setColor(tintColor);
                    legs0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    legs1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    legs2.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    legs3.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    legs4.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    legs5.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, shoesTexture, animFrame);
                    break;
                case 2:
                    legs0.setColor(skirtColor);
                    legs1.setColor(skirtColor);
                    legs2.setColor(tintColor);
                    legs3.setColor(tintColor);
                    legs4.setColor(tintColor);
                    legs0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    legs1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    legs2.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    legs3.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    legs4.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    legs5.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, shoesTexture, animFrame);
                    break;
                case 3:
                    legs2.setColor(skirtColor);
                    legs3.setColor(tintColor);
                    legs4.setColor(tintColor);
                    skirtLong0.setColor(skirtColor);
                    legs2.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    legs3.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    legs4.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skinTexture, animFrame);
                    skirtLong0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    legs5.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, shoesTexture, animFrame);
                    break;
                case 4:
                    skirtLong0.setColor(skirtColor);
                    skirtLong1.setColor(skirtColor);
                    skirtLong0.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    skirtLong1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    break;
                case 5:
                    skirtBig00.setColor(skirtColor);
                    skirtBig01.setColor(skirtColor);
                    skirtBig00.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    // The only part drawn off the runner's z, raised by 0.001 above the first
                    // big-skirt mesh.
                    skirtBig01.draw(x, y, game.runner.z + 0.001f, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    break;
                case 6:
                    skirtBig1.setColor(skirtColor);
                    skirtBig1.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, skirtTextureModel, animFrame);
                    break;
                default:
                    break;
            }

                // Face and hair are drawn for every outfit choice, after the clothing, and both
                // use girlTexture rather than an outfit frame.
                face.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, girlTexture, animFrame);
                hair.draw(x, y, game.runner.z, 0, 0, heading, 1, 1, 1, girlTexture, animFrame);

                // Matches the disable at the start of draw.
                GLES20.glEnable(GLES20.GL_CULL_FACE);

        }


    }


    /**
     * Draws the track as one tile per forward index around the runner, in one of four styles. The
     * value from track.heights is used as the tile's x and the index itself as its y; the style
     * decides where tiles more than five units ahead are placed.
     */
    class RoadScene {
        RoadScene() {
            // Nine tile textures; RoadSegment picks one by game.level % 9, so level 10 uses the
            // second.
            roadTextures.add(textureCache.new TextureKey(R.drawable.road0));
            roadTextures.add(textureCache.new TextureKey(R.drawable.road1));
            roadTextures.add(textureCache.new TextureKey(R.drawable.road2));
            roadTextures.add(textureCache.new TextureKey(R.drawable.road3));
            roadTextures.add(textureCache.new TextureKey(R.drawable.road4));
            roadTextures.add(textureCache.new TextureKey(R.drawable.road5));
            roadTextures.add(textureCache.new TextureKey(R.drawable.road6));
            roadTextures.add(textureCache.new TextureKey(R.drawable.road7));
            roadTextures.add(textureCache.new TextureKey(R.drawable.road8));
            styles.add(new RoadCurve());
            styles.add(new RoadWaves());
            styles.add(new RoadFlatTiles());
            styles.add(new RoadTrail());
        }

        /**
         * Five RGB rows used for bonus colours, picked by tile index % 5; only the first three
         * components are copied, so roadColor's alpha is kept.
         */
        float[][] palette = {
                {1, 0, 1, 1},
                {0, 1, 0, 1},
                {0, 0, 1, 1},
                {1, 0, 0, 1},
                {0, 1, 0, 1}
        };
        /**
         * bonusMesh, stepMesh and stepAllSidesMesh are built with the shared roadColor array,
         * whose elements RoadSegment rewrites before each tile and bonus. The step scales are
         * √2·0.0505 ≈ 0.0714 and √2·0.05 ≈ 0.0707.
         */
        MeshInstance bonusMesh = new MeshInstance("road.db", "bonus", 0.01f, roadColor, null, -1);
        TextureCache.TextureKey bonusTexture = textureCache.new TextureKey(R.drawable.bonus);
        MeshInstance stepMesh = new MeshInstance("road.db", "step", (float) (Math.sqrt(2) * 0.0505f), roadColor, null, -1);
        MeshInstance stepAllSidesMesh = new MeshInstance("road.db", "step_allsides", (float) (Math.sqrt(2) * 0.05f), roadColor, null, -1);
        ArrayList<TextureCache.TextureKey> roadTextures = new ArrayList<TextureCache.TextureKey>();

        /**
         * Each style subclass implements draw(game, distance) by walking track indices and calling
         * the seven-argument draw once per tile that has a height.
         */
        abstract class RoadSegment {
            /**
             * Draws one tile and, when the coin list has a non-null entry at index, a bonus above
             * it. roadColor's RGB is set to 1 and its alpha to the given value first, so a palette
             * colour written for the previous tile's bonus is no longer in roadColor when this
             * tile is drawn.
             */
            void draw(float x, float y, float z, int index, float rotation, float alpha, LevelGame game) {
                roadColor[3] = alpha;
                for (int i = 0; i < 3; i++)
                    roadColor[i] = 1;
                // The tile texture is chosen by level modulo 9 and the tile sits 0.05 below the
                // given z.
                stepAllSidesMesh.draw(x, y, z - 0.05f, 0, 0, rotation, 1, 1, 1, roadTextures.get(game.level % roadTextures.size()), 0);

                // a bonus on this tile floats and spins above it
                if (game.track.coins.get(index) != null) {
                    // For example, tile index 7 copies palette[2], giving blue.
                    System.arraycopy(palette[index % palette.length], 0, roadColor, 0, 3);
                    // Bob and spin follow the wall clock, not frameCount: the height cycles every
                    // 4 seconds between z + 0.7 and z + 1.3 (1000 ms into the cycle sin is 1,
                    // giving z + 1.3) and the yaw turns through 360 degrees every 3 seconds.
                    bonusMesh.draw(x, y, z + 1 + (float) Math.sin((System.currentTimeMillis() % 4000) / 4000f * Math.PI * 2) * 0.3f, 0, 0, (System.currentTimeMillis() % 3000) / 3000f * 360, 1, 1, 1, bonusTexture, 0);
                }

            }

            /**
             * Style-specific walk over track indices; distance is how far ahead of the runner
             * tiles stay flat at baseHeight.
             */
            abstract void draw(LevelGame game, float distance);
        }

        void draw(LevelGame game) {
            // The style follows level modulo 4, in the order the constructor adds them: 0 curve, 1
            // waves, 2 flat tiles, 3 trail. All are drawn with distance 5.
            styles.get(game.level % styles.size()).draw(game, 5);
        }

        /**
         * Tiles more than distance ahead rise by three times their extra distance, so the road
         * lifts away ahead of the runner.
         */
        class RoadFlatTiles extends RoadSegment {
            /**
             * Extra span beyond distance; with distance 5 the loop stops before runner.y + 10.
             */
            float distance2 = 5;

            @Override
            void draw(LevelGame game, float distance) {
                // (int) truncates toward zero, so the walk starts about five indices behind the
                // runner; runner.y = 12.5 walks i = 7 to 22.
                int i = (int) (game.runner.y - 5);
                while (i < game.runner.y + distance + distance2) {
                    float d = i - game.runner.y;
                    Integer y = game.track.heights.get(i);
                    if (d < distance) {
                        roadColor[3] = 1;

                        if (y != null)
                            draw(y, i, game.track.baseHeight, i, 0, 1, game);
                    } else {
                        // For runner.y = 12.5 and i = 20, d = 7.5 and dd = (7.5 - 5) * 3 = 7.5
                        // above baseHeight.
                        float dd = (d - distance) * 3;
                        roadColor[3] = 1;

                        if (y != null)
                            draw(y, i, game.track.baseHeight + dd, i, 0, 1, game);
                    }
                    i++;
                }
            }
        }

        /**
         * Same walk as the flat tiles, but far tiles sink one unit per unit of extra distance.
         */
        class RoadWaves extends RoadSegment {

            @Override
            void draw(LevelGame game, float distance) {
                // The extra span equals track.baseHeight, so the number of tiles drawn depends on
                // it; baseHeight 3 with runner.y = 10 covers i = 5 to 17.
                float distance2 = game.track.baseHeight;
                int i = (int) (game.runner.y - 5);
                while (i < game.runner.y + distance + distance2) {
                    float d = i - game.runner.y;
                    Integer y = game.track.heights.get(i);
                    if (d < distance) {
                        roadColor[3] = 1;
                        if (y != null)
                            draw(y, i, game.track.baseHeight, i, 0, 1, game);
                    } else {
                        // In that case i = 17 gives d = 7 and dd = -2, so the tile sits at
                        // baseHeight - 2 = 1.
                        float dd = -(d - distance);
                        roadColor[3] = 1;

                        if (y != null)
                            draw(y, i, game.track.baseHeight + dd, i, 0, 1, game);
                    }
                    i++;
                }
            }
        }

        /**
         * Far tiles swing sideways and vertically by sin(i) and cos(i) of the index, scaled by
         * their extra distance, and fade out.
         */
        class RoadCurve extends RoadSegment {
            float distance2 = 5;

            @Override
            void draw(LevelGame game, float distance) {
                int i = (int) (game.runner.y - 5);
                while (i < game.runner.y + distance + distance2) {
                    float d = i - game.runner.y;
                    Integer y = game.track.heights.get(i);
                    if (d < distance) {
                        roadColor[3] = 1;
                        if (y != null)
                            draw(y, i, game.track.baseHeight, i, 0, 1, game);
                    } else {
                        // For runner.y = 10 and i = 16, d = 6 and dd = 1, so the tile moves by
                        // sin(16) and cos(16) radians and is drawn at alpha 1 - 1/5 = 0.8; the
                        // loop stops before d = 10, so dd stays below 5 and alpha above 0.
                        float dd = d - distance;
                        float dx = (float) (Math.sin(i) * dd);
                        float dy = (float) (Math.cos(i) * dd);


                        if (y != null)
                            draw(y + dx, i, game.track.baseHeight + dy, i, 0, 1 - dd / distance2, game);
                    }
                    i++;
                }
            }
        }

        /**
         * Near tiles are drawn where the track says; far tiles continue in a straight line from
         * the last near tile, along a heading kept in angle that carries over between frames.
         */
        class RoadTrail extends RoadSegment {
            float distance2 = 20;
            /**
             * Kept across calls, so the far trail turns gradually over many frames rather than at
             * once.
             */
            float angle = 0;

            @Override
            void draw(LevelGame game, float distance) {
                int i = (int) (game.runner.y - 5);
                Integer lastY = null;
                int lastI = 0;
                // Besides the usual span, the walk stops before track.length.
                while (i < Math.min(game.runner.y + distance + distance2, game.track.length)) {
                    float d = i - game.runner.y;
                    if (d < distance) {
                        // lastY and lastI end up describing the last tile within distance; if that
                        // tile has no height, lastY is null and no far tiles are drawn.
                        lastY = game.track.heights.get(i);
                        roadColor[3] = 1;

                        if (lastY != null)
                            draw(lastY, i, game.track.baseHeight, i, ((game.track.heights.get(i - 1) == null) || (lastY - game.track.heights.get(i - 1)) <= 0) ? 0 : -90, 1, game);
                        lastI = i;
                    } else {
                        if (lastY != null) {
                            // Every far tile in one frame reads the same lastI + 1 entry, because
                            // lastI stops changing once d reaches distance.
                            Integer next = game.track.heights.get(lastI + 1);
                            if (next != null) {
                                // the trail slowly turns towards the direction of the next step
                                double a = (next - lastY) * Math.PI / 4 - angle;
                                angle += a * 0.01f;

                                // (int) d drops the fraction, so far tiles are spaced √2 apart:
                                // runner.y = 10.3 gives d1 ≈ 1.414 at i = 16 and ≈ 2.83 at i = 17.
                                float d1 = (float) (((int) d - distance + 1) * Math.sqrt(2));
                                double dx = Math.sin(angle) * d1;
                                double dy = Math.cos(angle) * d1;
                                roadColor[3] = 1;
                                // Placed from lastY across and lastI forward, yawed by
                                // -degrees(angle) - 45; the coin index is still i.
                                draw((float) (lastY + dx), (float) (lastI + dy), game.track.baseHeight, i, (float) -Math.toDegrees(angle) - 45, 1, game);
                            }
                        }
                    }
                    i++;
                }
            }
        }

        /**
         * Filled by the RoadScene constructor; RoadScene.draw picks from it by level % size.
         */
        ArrayList<RoadSegment> styles = new ArrayList<RoadSegment>();
    }

    /**
     * Eases the camera toward a target pose by 10% of the remaining gap per call, then derives the
     * eye from target, angle and radius. While meshes load the camera swings around the runner;
     * once loading is done it settles at angle 180 and radius 4.
     */
    public void updateCamera(float runnerX, float runnerY, float runnerZ) {
        if (MeshLoader.pendingTasks.isEmpty()) {
            cameraAngle += (180 - cameraAngle) * 0.1f;
            cameraRadius += (4 - cameraRadius) * 0.1f;
            cameraTarget[0] += ((runnerX) - cameraTarget[0]) * 0.1f;
            cameraTarget[1] += ((runnerY) - cameraTarget[1]) * 0.1f;
            cameraTarget[2] += (Math.max(0, runnerZ) + 1 - cameraTarget[2]) * 0.1f;
        } else {
            // abs(t % 10000 - 5000) runs 5000 down to 0 and back over 10 seconds; scaled to 60 and
            // shifted by -30, the target angle sweeps from 30 to -30 degrees and back.
            cameraAngle += ((-30 + Math.abs(System.currentTimeMillis() % 10000 - 5000) * 60f / 5000) - cameraAngle) * 0.1f;
            cameraRadius += (2.5f - cameraRadius) * 0.1f;
            // In landscape the target is pushed one unit along x and 0.7 up; in portrait only 0.2
            // up.
            if (App.getScreenWidth() > App.getScreenHeight()) {
                cameraTarget[0] += (runnerX + 1 - cameraTarget[0]) * 0.1f;
                cameraTarget[1] += (runnerY - cameraTarget[1]) * 0.1f;
                cameraTarget[2] += (runnerZ + 0.7f - cameraTarget[2]) * 0.1f;
            } else {
                cameraTarget[0] += (runnerX - cameraTarget[0]) * 0.1f;
                cameraTarget[1] += (runnerY - cameraTarget[1]) * 0.1f;
                cameraTarget[2] += (runnerZ + 0.2f - cameraTarget[2]) * 0.1f;

            }
        }
        // With angle 180 and radius 4, sin is 0 and cos is -1, so the eye sits 4 units behind the
        // target in y.
        cameraEye[0] = (float) (cameraTarget[0] + cameraRadius * Math.sin(Math.toRadians(cameraAngle)));
        cameraEye[1] = (float) (cameraTarget[1] + cameraRadius * Math.cos(Math.toRadians(cameraAngle)));
        // The eye is never lower than 5 plus 0.4 of the radius, e.g. 6.6 for radius 4 when the
        // target is below 5.
        cameraEye[2] = Math.max(5, cameraTarget[2]) + cameraRadius * 0.4f;

        // Runs after this frame's eye and target are set.
        super.updateCamera();

    }

    /**
     * Per-frame entry point: light and camera are updated before anything is drawn, so all parts
     * use this frame's runner position.
     */
    @Override
    public void drawScene() {
        {

            // The cast requires App.getGame() to return a LevelGame.
            LevelGame game = (LevelGame) App.getGame();

            float runnerX = game.runner.x;
            float runnerY = game.runner.y;

            setLightPosition(runnerX, runnerY);

            updateCamera(runnerX, runnerY, game.runner.z);


            // Ticked once per drawScene call, so it measures the spacing between rendered frames.
            fpsMeter.tick();
            waterProgram.useProgram();
            // The water sprite is chosen by level modulo 2, and the water program is made current
            // before the drops are updated.
            waterDrops.update(sprites.get((game.level % sprites.size())));
            // Made current after the water update and before every draw below.
            ambientProgram.useProgram();

            // The sky comes first, centred on the camera eye's x and y with scale 300.
            sky.draw(cameraEye[0], cameraEye[1], 300);

            // Drawn in this order: castle, road, character, birds and dolphins, butterflies.
            castle.draw(game);
            road.draw(game);
            characterModels.draw(game, runnerX, runnerY);

            wildlife.draw();

            butterflies.draw(game);
        }


    }

    /**
     * Created with the renderer object, unlike road and characterModels, which onSurfaceCreated
     * builds.
     */
    Castle castle = new Castle();

    /**
     * Draws a two-part castle at the track's end, turned to follow the last step of the track.
     */
    class Castle {
        float scale = 0.07f;
        MeshInstance up, niz;
        TextureCache.TextureKey castle2Texture = textureCache.new TextureKey(R.drawable.castle2_texture);
        TextureCache.TextureKey rockTexture = textureCache.new TextureKey(R.drawable.rock_texture32);

        Castle() {
            up = new MeshInstance("castle2.db", "castle2_up", scale, null, null, -1);
            niz = new MeshInstance("castle2.db", "castle2_niz", scale, null, null, -1);
        }

        void draw(LevelGame game) {
            // Needs non-null height entries at length - 2 and length - 1, since both are unboxed.
            // A step from 3 to 2 gives angle 45, then x = 2 - 45/90 = 1.5, and y is length - 0.5.
            float angle = (game.track.heights.get(game.track.length - 2) - game.track.heights.get(game.track.length - 1)) * 45;
            float y=game.track.length-0.5f;
            float x=game.track.heights.get(game.track.length-1)-angle/90;
            // Both parts sit at baseHeight - 0.05, the level road tiles are drawn at.
            niz.draw(x, y, game.track.baseHeight-0.05f, 0, 0, angle, 1, 1, 1, rockTexture, 0);

            // When the scene reports loaded but up has not loaded, prepareScaled is called on its
            // meshes before up is drawn.
            if (SceneRenderer.isLoaded() && !up.loaded) {
                Log.e("TMP", "up isLoaded()&&!up.isLoaded. try to GameRendererASD.createBuffers");
                SceneRenderer.prepareAll( up.meshes, scale, null, null, null, false);
            }

            up.draw(x, y, game.track.baseHeight-0.05f, 0, 0, angle, 1, 1, 1, castle2Texture, 0);

        }
    }

    /**
     * Draws a sky mesh and a mountain mesh around a point at ground height, both with
     * mountainTexture; the sky turns slowly with the clock while the mountains keep a fixed yaw.
     */
    class SkyBackdrop {
        final float[] color = {3, 3, 3, 1};
        final MeshInstance skyMesh = new MeshInstance("horizont.db", "nebo", 0.002f, color, null, -1);
        final MeshInstance mountainMesh = new MeshInstance("horizont.db", "gori", 0.002f, color, null, -1);
        final TextureCache.TextureKey mountainTexture = textureCache.new TextureKey(R.drawable.sky_mount);


        /**
         * The overload drawScene uses; it passes angle 0, so the mountains sit at -30 degrees.
         */
        void draw(float x, float y, float scale) {
            draw(x, y, 0, scale);
        }

        void draw(float x, float y, float angle, float scale) {
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            // Yaw is elapsed milliseconds modulo 10,000,000 divided by 1000, so one degree per
            // second, wrapping to 0 after 10,000 seconds; z is scaled to 0.8 of x and y.
            skyMesh.draw(x, y, 0, 0, 0, (float) ((System.currentTimeMillis() % 10000000) / 1000f), scale, scale, scale * 0.8f, mountainTexture, 0);
            mountainMesh.draw(x, y, 0, 0, 0, angle - 30, scale, scale, scale * 0.8f, mountainTexture, 0);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
        }
    }

    SkyBackdrop sky = new SkyBackdrop();

    /**
     * A bird flying a straight line across the view ahead of the camera, given a new line by
     * respawn whenever its step count runs out.
     */
    class Bird {
        float x, y;
        int frame;
        float minHeight = 5;
        /**
         * null only before the first respawn; a Boolean so that state differs from true and false.
         */
        Boolean up;
        /**
         * Base height; BirdFlock adds the bird's list index.
         */
        float z = 7;
        float angle;
        float speed = 0.2f;
        float[] direction = new float[2];
        int count;

        Bird() {
            respawn();
        }

        // picks a new flight line across the view, either from a fresh start point or back the other way
        private void respawn() {
            // Starts from the bird's current position; only the first flight, or a bird more than
            // 50 units past the camera in y, gets a fresh start point.
            double[] startPoint = {x, y};
            if ((up == null) || ((y - cameraEye[1]) > 50)) {
                // up picks the side: a fresh start is r/2 to the left when up is true and to the
                // right otherwise, with r 30 to 80 units ahead.
                up = Math.random() > 0.5;
                double r = Math.random() * 50 + 30;
                double half = r * 0.5;
                double side = up ? -1 * half : half;
                startPoint[0] = cameraEye[0] + side;
                startPoint[1] = cameraEye[1] + r;
                x = (float) startPoint[0];
                y = (float) startPoint[1];

                // A random starting frame from 0 to 9 keeps birds out of step.
                frame = (int) (Math.random() * 10);
            } else
                up = !up;


            // The end point is 60 to 110 units ahead of the camera, on the side opposite a fresh
            // start.
            double r = Math.random() * 50 + 60;
            double half = r * 0.5;
            double side = up ? half : -1 * half;

            double[] endPoint = {cameraEye[0] + side, cameraEye[1] + r};
            // atan2 of (dx, dy) measures the heading from the +y axis, so direction = speed ×
            // (sin, cos) moves along it and the drawn yaw is its negated degrees. Start (-20, 40)
            // and end (40, 80) relative to the eye give dx 60, dy 40 and a ≈ 56.3°, so yaw ≈
            // -56.3.
            double a = Math.atan2(endPoint[0] - startPoint[0], endPoint[1] - startPoint[1]);
            angle = (float) Math.toDegrees(a);
            direction[0] = (float) (speed * Math.sin(a));
            direction[1] = (float) (speed * Math.cos(a));
            angle *= -1;
            double len = Math.hypot(startPoint[0] - endPoint[0], startPoint[1] - endPoint[1]);
            // Number of 0.2-unit steps to reach the end: that example's length ≈ 72.1 gives count
            // 360.
            count = (int) (len / speed);
        }

        /**
         * One step per call; BirdFlock calls it once per draw, so flight speed follows the frame
         * rate.
         */
        void step() {
            x += direction[0];
            y += direction[1];
            frame++;
            // Post-decrement: with count 360 the bird makes 361 moves, and respawn runs on the
            // last.
            if (count-- <= 0)
                respawn();
        }
    }

    /**
     * Birds are drawn with culling off, dolphins with culling back on.
     */
    class WildlifeScene {
        void draw() {
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            birds.draw();
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            dolphins.draw();
        }

        BirdFlock birds = new BirdFlock();

        class BirdFlock {
            MeshInstance gusMesh = new MeshInstance("gus.db", "gus_", 0.1f, null, null, 0);
            MeshInstance birdMesh = new MeshInstance("ptichka.db", "bird_", 0.1f, null, null, 0);
            MeshInstance chaikaMesh = new MeshInstance("chaika.db", "chaika_", 0.1f, null, null, 0);
            TextureCache.TextureKey skyTexture = textureCache.new TextureKey(R.drawable.sky);
            BirdFlock() {
                // Six birds, so each of the three meshes is used twice.
                for (int i = 0; i < 6; i++) {
                    birds.add(new Bird());
                }
            }

            ArrayList<Bird> birds = new ArrayList<Bird>();

            void draw() {
                for (int i = 0; i < birds.size(); i++) {
                    Bird bird = birds.get(i);
                    bird.step();
                    // The list index picks the mesh and lifts the bird by i units, so heights run
                    // from 7 to 12.
                    switch (i % 3) {
                        case 0:
                            gusMesh.draw(bird.x, bird.y, bird.z + i, 0, 0, bird.angle, 1, 1, 1, skyTexture, bird.frame);
                            break;
                        case 1:
                            birdMesh.draw(bird.x, bird.y, bird.z + i, 0, 0, bird.angle, 1, 1, 1, skyTexture, bird.frame);
                            break;
                        case 2:
                            chaikaMesh.draw(bird.x, bird.y, bird.z + i, 0, 0, bird.angle, 1, 1, 1, skyTexture, bird.frame);
                            break;
                    }
                }
            }
        }

        Dolphins dolphins = new Dolphins();

        /**
         * Spawns dolphin jumps ahead of the camera and ages each one per frame, adding water drops
         * at set points.
         */
        class Dolphins {
            MeshInstance dolphinMesh = new MeshInstance("dolfin.db", "dolfin", 0.07f, null, null, -1);
            TextureCache.TextureKey dolphinTexture = textureCache.new TextureKey(R.drawable.dolfin);

            /**
             * Position is fixed when the splash is created: x within 5 units either side of the
             * eye, y 20 to 60 units ahead.
             */
            class Splash {
                float x = (float) (cameraEye[0] - 5 + Math.random() * 10);
                float y = (float) (cameraEye[1] + 20 + Math.random() * 40);

                /**
                 * Frames since the jump began; 0 at creation, or -20 for the partner, which
                 * reaches each drop point 20 frames later and stays 20 frames longer.
                 */
                int count;
            }

            ArrayList<Splash> splashes = new ArrayList<Splash>();

            void draw() {
                // every 300 frames a pair of dolphins jumps, the second one slightly later
                if (frameCount % 300 == 0) {
                    Splash splash = new Splash();
                    splashes.add(splash);
                    Splash partner = new Splash();
                    partner.count = -20;
                    // Only x is tied to the first dolphin, 3 units to its left; the partner keeps
                    // its own random y.
                    partner.x = splash.x - 3;
                    splashes.add(partner);
                }


                // Walks from the end so remove(i) does not shift entries still to be visited.
                for (int i = splashes.size() - 1; i >= 0; i--) {
                    Splash splash = splashes.get(i);
                    // Drops are added at count 5, 2 units before the splash point in y, and at
                    // count 36, 2 units past it.
                    splash.count++;
                    if (splash.count == 5)
                        waterDrops.addDrop(splash.x, splash.y - 2);
                    if (splash.count == 36)
                        waterDrops.addDrop(splash.x, splash.y + 2);
                    // Pitch is -5 degrees per frame: 0 at count 0, -180 at 36, -250 at 50.
                    dolphinMesh.draw(splash.x, splash.y, 0, -(splash.count) * 5, 0, 0, 1, 1, 1, dolphinTexture, 0);
                    // Removed once count passes 50, after 51 frames for a first dolphin and 71 for
                    // its partner.
                    if (splash.count > 50) {
                        splashes.remove(i);
                    }
                }
            }

        }
    }

    WildlifeScene wildlife = new WildlifeScene();

    /**
     * Static and created in onSurfaceCreated; drawScene and Dolphins read it, so neither may run
     * before the surface exists.
     */
    public static SceneRenderer.WaterDrops waterDrops;

    /**
     * Draws one butterfly per game particle, stepping each particle here in the render loop and
     * fading it by age.
     */
    class ButterflySwarm {
        float[] color = new float[]{1, 1, 1, 1};
        MeshInstance butterfly = new MeshInstance("babochka.db", "butterfly_", 0.01f, color, null, 0);

        public ButterflySwarm() {
            // Eight textures; particle.variant indexes them, so it must be 0 to 7.
            int[] neededTextures = new int[]{
                    R.drawable.blue,
                    R.drawable.green,
                    R.drawable.red,
                    R.drawable.red_yellow_6,
                    R.drawable.rose,
                    R.drawable.violet,
                    R.drawable.yellow,
                    R.drawable.yellow_2,

            };
            for (int x : neededTextures) {
                textures.add(textureCache.new TextureKey(x));
            }
        }

        ArrayList<TextureCache.TextureKey> textures = new ArrayList<TextureCache.TextureKey>();

        void draw(LevelGame game) {
            for (int i = game.particles.size() - 1; i >= 0; i--) {
                LevelGame.Particle particle = null;
                try {
                    particle = game.particles.get(i);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (particle != null) {
                    particle.update();
                    // Alpha falls 0.01 per age unit: age 25 gives 0.75, age 100 gives 0. It is
                    // written into the array given to butterfly at construction, before each
                    // particle's draw.
                    color[3] = 1 - (particle.age * 1f / 100);
                    // age doubles as the animation frame; the particle angle is negated for the
                    // yaw.
                    butterfly.draw(particle.x, particle.y, particle.z, 0, 0, -particle.angle, 1, 1, 1, textures.get(particle.variant), particle.age);
                }
            }
        }
    }

    ButterflySwarm butterflies = new ButterflySwarm();

    /**
     * Ticked once per drawScene.
     */
    FrameRateMeter fpsMeter = new FrameRateMeter();
    /*
    * A time-based moving average framerate meter.
    * */
    class FrameRateMeter {

        private final int sampleCount = 20;  // number of samples to average

        /**
         * Times of recent ticks in ms, oldest first; kept to sampleCount entries.
         */
        private final LinkedList<Long> timestamps = new LinkedList<>();

/** The adjustment made to the speed value on each update. */

        private final float step = 0.01f;

        private float speed = 0.5f;  // the starting momentum.
        float smoothed = 0.5f;  // the smoothed value.


        /** Used to determine whether the smoothed FPS value should increase or decrease. */

        private final int lowFps = 25;  // below this FPS the speed value decreases.
        private final int highFps = 30;  // above this FPS the speed value increases.


        /**
         * Update the counter.  This method should be explicitly called on every frame.
         */
        void tick() {
            long current = System.currentTimeMillis();
            if ((timestamps.isEmpty() == false) && Math.abs(current - timestamps.getLast()) > 1000) timestamps.clear();  // a gap of over a second restarts the sampling.
            timestamps.add(current);

            if (timestamps.size() > sampleCount) {
                timestamps.removeFirst();

                // Mean spacing is span divided by sample count: 20 stamps spanning 760 ms give
                // 760/20 = 38 ms and 1000/38 = 26 fps, between lowFps and highFps, so speed stays
                // unchanged.
                int difference = (int) Math.abs((timestamps.getFirst() - timestamps.getLast()) / timestamps.size());
                // Prevents division by zero below when the span rounds down to 0.
                if (difference <= 0) difference = 1;

                int tickFps = 1000 / difference;  // calculate the averaged fps.

                // use fps to decide whether to speed up or slow down the step from current value.
                if (tickFps < lowFps)
                    speed = Math.max(0, speed - step);
                else if (tickFps > highFps)
                    speed = Math.min(1, speed + step);

                // a long frame lowers the speed; a very long one restarts the sampling.
                if (timestamps.size() > 2 && timestamps.get(timestamps.size() - 1) - timestamps.get(timestamps.size() - 2) > 50) {
                    // A frame over 50 ms cuts speed by 0.1, ten times the normal step, floored at
                    // 0.
                    speed = Math.max(0, speed - 0.1f);
                    if (timestamps.get(timestamps.size() - 1) - timestamps.get(timestamps.size() - 2) > 1000)
                        timestamps.clear();
                }

                // move the smoothed value slowly towards the speed value.
                smoothed += (speed - smoothed) * 0.01f;

            }
        }
    }

    /**
     * Builds programs, road and character models, runs the superclass setup, then configures water
     * drops and sprites, marks resources ready and reads the stored outfit. topColor, skirtColor
     * and hairColor are read from Prefs only here.
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {

        // The order is: three programs, road, character models, then super.onSurfaceCreated, then
        // waterDrops and the water sprites.
        waterProgram = new Programs.WaterProgram();
        texturedProgram = new Programs.TexturedProgram();
        ambientProgram = new Programs.AmbientProgram();
        road = new RoadScene();
        characterModels = new CharacterModels();
        super.onSurfaceCreated(unused, config);

        // A new WaterDrops replaces the static one each time the surface is created; several
        // fields below are scaled from their defaults by multiplying.
        waterDrops = new WaterDrops(10);
        waterDrops.resolution = 500;
        waterDrops.gridHeight = 3;
        waterDrops.gridWidth = 3 * 3;
        waterDrops.mX *= 2;
        waterDrops.mY *= 0.3f;
        waterDrops.bX2 *= 4;
        waterDrops.dropZFactor = 0.95f;

        // Two water sprites, picked by level % 2 in drawScene.
        sprites.add(textureCache.new TextureKey(R.drawable.water1));
        sprites.add(textureCache.new TextureKey(R.drawable.water2));

        // Set before the isLoaded check below.
        resourcesReady = true;
        // The loading UI is hidden only if everything is already loaded at this point; any
        // exception while hiding it is printed and setup continues.
        if (isLoaded()) {
            try {
                Log.d("Loading", "GameRendererASD.isLoaded()");
                App.getGameView().renderer.hideWaitDialog();
                if (App.menuScreen != null)
                    App.menuScreen.hideLoading();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read after the surface is set up; they fill the static arrays that the next
        // CharacterModels.draw uses.
        topModelIds[0] =  Prefs.getInt("top_model",App.getActivity());
        topTextureIds[0] = Prefs.getInt("top_texture_model", App.getActivity());
        skirtModelIds[0] = Prefs.getInt("skirt_model", App.getActivity());
        skirtTextureIds[0] = Prefs.getInt("skirt_texture_model", App.getActivity());
        int storedTopColor = Prefs.getInt(App.getActivity().getString(R.string.top), App.getActivity());
        // Only the int 0 counts as unset and becomes white; opaque black has a non-zero alpha byte
        // and is kept.
        if (storedTopColor == 0) storedTopColor = Color.WHITE;
        // Channels 0 to 255 are divided by 255, so full white gives 1.0.
        // Alpha at index 3 is never written and stays 1.
        topColor[0] = Color.red(storedTopColor) / 255f;
        topColor[1] = Color.green(storedTopColor) / 255f;
        topColor[2] = Color.blue(storedTopColor) / 255f;

        int storedSkirtColor = Prefs.getInt(App.getActivity().getString(R.string.skirt), App.getActivity());
        if (storedSkirtColor == 0) storedSkirtColor = Color.WHITE;
        skirtColor[0] = Color.red(storedSkirtColor) / 255f;
        skirtColor[1] = Color.green(storedSkirtColor) / 255f;
        skirtColor[2] = Color.blue(storedSkirtColor) / 255f;

        int storedHairColor = Prefs.getInt(App.getActivity().getString(R.string.hair), App.getActivity());
        if (storedHairColor == 0) storedHairColor = Color.WHITE;
        hairColor[0] = Color.red(storedHairColor) / 255f;
        hairColor[1] = Color.green(storedHairColor) / 255f;
        hairColor[2] = Color.blue(storedHairColor) / 255f;

    }

    /**
     * Written by onSurfaceCreated and read by CharacterModels.draw; alpha stays 1.
     */
    public static float[] topColor = {1, 1, 1, 1};
    public static float[] skirtColor = {1, 1, 1, 1};
    public static float[] hairColor = {1, 1, 1, 1};
    /**
     * Refers to the Colors.WHITE array itself, so writing into tintColor would change Colors.WHITE
     * as well.
     */
    static float[] tintColor = Colors.WHITE;


    Programs.WaterProgram waterProgram;
    Programs.TexturedProgram texturedProgram;
    Programs.AmbientProgram ambientProgram;
    float cameraDistance = 30;
    float cameraHeight = 40;
    /**
     * Shared by the road and bonus meshes; RoadSegment rewrites it for each tile and bonus, and
     * the style loops also set its alpha.
     */
    float[] roadColor = {1, 1, 1, 1};
    ArrayList<TextureCache.TextureKey> sprites = new ArrayList<TextureCache.TextureKey>();
    /**
     * Starting pose; updateCamera eases from here, so the first frames sweep in from angle 0 and
     * radius 10.
     */
    float cameraAngle = 0;
    float cameraRadius = 10;

    /**
     * 91 resource ids in order; CharacterModels turns each into a texture key.
     */
    public static int[] girlFrames = {
    		R.drawable.girl_olka_0,R.drawable.girl_olka_1,R.drawable.girl_olka_2,R.drawable.girl_olka_3,R.drawable.girl_olka_4,R.drawable.girl_olka_5,R.drawable.girl_olka_6,R.drawable.girl_olka_7,R.drawable.girl_olka_8,
    		R.drawable.girl_olka_9,R.drawable.girl_olka_10,R.drawable.girl_olka_11,R.drawable.girl_olka_12,R.drawable.girl_olka_13,R.drawable.girl_olka_14,R.drawable.girl_olka_15,R.drawable.girl_olka_16,
    		R.drawable.girl_olka_17,R.drawable.girl_olka_18,R.drawable.girl_olka_19,R.drawable.girl_olka_20,R.drawable.girl_olka_21,R.drawable.girl_olka_22,R.drawable.girl_olka_23,R.drawable.girl_olka_24,
    		R.drawable.girl_olka_25,R.drawable.girl_olka_26,R.drawable.girl_olka_27,R.drawable.girl_olka_28,R.drawable.girl_olka_29,R.drawable.girl_olka_30,R.drawable.girl_olka_31,R.drawable.girl_olka_32,
    		R.drawable.girl_olka_33,R.drawable.girl_olka_34,R.drawable.girl_olka_35,R.drawable.girl_olka_36,R.drawable.girl_olka_37,R.drawable.girl_olka_38,R.drawable.girl_olka_39,R.drawable.girl_olka_40,
    		R.drawable.girl_olka_41,R.drawable.girl_olka_42,R.drawable.girl_olka_43,R.drawable.girl_olka_44,R.drawable.girl_olka_45,R.drawable.girl_olka_46,R.drawable.girl_olka_47,R.drawable.girl_olka_48,
    		R.drawable.girl_olka_49,R.drawable.girl_olka_50,R.drawable.girl_olka_51,R.drawable.girl_olka_52,R.drawable.girl_olka_53,R.drawable.girl_olka_54,R.drawable.girl_olka_55,R.drawable.girl_olka_56,
    		R.drawable.girl_olka_57,R.drawable.girl_olka_58,R.drawable.girl_olka_59,R.drawable.girl_olka_60,R.drawable.girl_olka_61,R.drawable.girl_olka_62,R.drawable.girl_olka_63,R.drawable.girl_olka_64,
    		R.drawable.girl_olka_65,R.drawable.girl_olka_66,R.drawable.girl_olka_67,R.drawable.girl_olka_68,R.drawable.girl_olka_69,R.drawable.girl_olka_70,R.drawable.girl_olka_71,R.drawable.girl_olka_72,
    		R.drawable.girl_olka_73,R.drawable.girl_olka_74,R.drawable.girl_olka_75,R.drawable.girl_olka_76,R.drawable.girl_olka_77,R.drawable.girl_olka_78,R.drawable.girl_olka_79,R.drawable.girl_olka_80,
    		R.drawable.girl_olka_81,R.drawable.girl_olka_82,R.drawable.girl_olka_83,R.drawable.girl_olka_84,R.drawable.girl_olka_85,R.drawable.girl_olka_86,R.drawable.girl_olka_87,R.drawable.girl_olka_88,
    		R.drawable.girl_olka_89,R.drawable.girl_olka_90};


}
