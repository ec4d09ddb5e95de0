// Stand-in for Matisse's Glide image engine (com.zhihu:matisse, not served by any registry here);
// Android's picker draws its own thumbnails. See README, "Stand-ins".
package com.zhihu.matisse.engine.impl

class GlideEngine
