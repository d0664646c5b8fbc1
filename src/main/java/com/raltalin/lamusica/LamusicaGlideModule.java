package com.raltalin.lamusica;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor makes GlideApp from this module; it keeps Glide's defaults.
 */
@GlideModule
public final class LamusicaGlideModule extends AppGlideModule {
}
