package com.brameren.express;

import com.brameren.environment.JavaObject;
import com.brameren.pcast.RendererOptions;
import com.brameren.pcast.VideoRenderSurface;

/**
 * Builder for {@link JoinChannelOptions} instances
 */
public final class JoinChannelOptionsBuilder extends JavaObject {
	/**
	 * Constructed only from native code. Obtain one from
	 * ChannelExpressFactory.createJoinChannelOptionsBuilder.
	 */
	private JoinChannelOptionsBuilder(long javaPointer) {
		super(javaPointer);
	}





	/**
	 * Optional, sets the {@link VideoRenderSurface} to render the joined channel into.
	 *
	 * @param videoRenderSurface surface to render into
	 */
	public final JoinChannelOptionsBuilder withRenderer(VideoRenderSurface videoRenderSurface) {
		throwIfClosed();
		// Each with* method returns the builder from native code so calls can chain. All of them
		// throw IllegalStateException once this builder is closed.
		return withRendererNative(videoRenderSurface);
	}

	/**
	 * Optional, sets renderer options which will be used for creating a renderer.
	 *
	 * @param rendererOptions renderer options to be used for rendering
	 */
	public final JoinChannelOptionsBuilder withRendererOptions(RendererOptions rendererOptions) {
		throwIfClosed();
		return withRendererOptionsNative(rendererOptions);
	}

	/**
	 * Optional, requests rendering without a specific surface
	 */
	public final JoinChannelOptionsBuilder withRenderer() {
		throwIfClosed();
		// This no-argument overload maps to its own native method and is not the same as
		// withRenderer(null).
		return withRendererNative();
	}

	/**
	 * Optional, defines strategy how to select stream to be subscribed for this channel
	 */
	public final JoinChannelOptionsBuilder withStreamSelectionStrategy(StreamSelectionStrategy streamSelectionStrategy) {
		throwIfClosed();
		return withStreamSelectionStrategyNative(streamSelectionStrategy);
	}

	/**
	 * Sets the options used to join the underlying room.
	 *
	 * @param joinRoomOptions define room join criteria
	 */
	public final JoinChannelOptionsBuilder withJoinRoomOptions(JoinRoomOptions joinRoomOptions) {
		throwIfClosed();
		// Neither this builder nor joinChannel checks these options in Java. They go straight to
		// native code.
		return withJoinRoomOptionsNative(joinRoomOptions);
	}

	/**
	 * Builds resulting {@link JoinChannelOptions} instance
	 */
	public final JoinChannelOptions buildJoinChannelOptions() {
		throwIfClosed();
		return buildJoinChannelOptionsNative();
	}



	private native JoinChannelOptionsBuilder withRendererOptionsNative(RendererOptions rendererOptions);

	private native JoinChannelOptionsBuilder withRendererNative(VideoRenderSurface videoRenderSurface);

	private native JoinChannelOptionsBuilder withRendererNative();

	private native JoinChannelOptionsBuilder withStreamSelectionStrategyNative(StreamSelectionStrategy streamSelectionStrategy);

	private native JoinChannelOptionsBuilder withJoinRoomOptionsNative(JoinRoomOptions joinRoomOptions);

	private native JoinChannelOptions buildJoinChannelOptionsNative();
}
