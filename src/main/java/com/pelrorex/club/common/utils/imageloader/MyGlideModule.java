package com.pelrorex.club.common.utils.imageloader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.e.a;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.engine.a.f;
import com.bumptech.glide.load.engine.b.g;

/**
 * Glide 配置，设置缓存大小
 */
public class MyGlideModule implements a
{
    @Override
    public void a(e_2 builder)
    {
        // 缓存大小取最大堆内存的 1/8
        int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;
        // One size, a fixed eighth of the maximum heap, is passed to both builder calls. The cast
        // applies before the division, so a 256 MB heap gives 32 MB to each.
        builder.a(new g(maxSize));
        builder.a(new f(maxSize));
    }

    @Override
    public void a(Glide glide)
    {

    }
}
