// Stand-in for the game's net.minecraft.client.renderer.state.CameraRenderState: only what villagerbrain calls.
package net.minecraft.client.renderer.state;

/** The camera of the frame being drawn; the stand-in client's camera has nothing a renderer reads. */
public class CameraRenderState {
}
