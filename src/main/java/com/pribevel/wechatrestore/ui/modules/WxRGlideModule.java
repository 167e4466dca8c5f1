package com.pribevel.wechatrestore.ui.modules;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: its presence makes Glide's compiler generate GlideApp in this package.
 */
@GlideModule
public final class WxRGlideModule extends AppGlideModule {
}
