/*
 * Draws 2D primitives through OpenGL ES 1.0 client-side arrays: coloured lines and rectangles,
 * textured quads, rotated and scaled sprites, and digit strings cut from a 4×4 number atlas; it
 * also loads bitmap resources into textures. Scratch float arrays and direct FloatBuffers are
 * pooled by length to avoid allocating each frame, with one object per length, so every caller
 * asking for the same size gets the same object and finds whatever the previous caller wrote.
 * Drawing methods leave the vertex and colour arrays enabled, and only some of them restore blend
 * or texture state.
 */
package com.nordemex.plex.gl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

public class GraphicUtil {


	/**
	 * Scratch arrays handed out by getVertices, getColors and getCoords, with one array per
	 * requested length shared by all callers.
	 */
	private static Hashtable<Integer,float[]> verticesPool = new Hashtable<Integer,float[]>();
	private static Hashtable<Integer,float[]> colorsPool = new Hashtable<Integer,float[]>();
	private static Hashtable<Integer,float[]> coordsPool = new Hashtable<Integer,float[]>();

	/**
	 * Direct buffers reused by the make*Buffer methods, keyed by the source array's length, so a
	 * pooled buffer's capacity always matches what is copied into it.
	 */
	private static Hashtable<Integer,FloatBuffer> squareVerticesPool = new Hashtable<Integer,FloatBuffer>();
	private static Hashtable<Integer,FloatBuffer> squareColorsPool = new Hashtable<Integer,FloatBuffer>();
	private static Hashtable<Integer,FloatBuffer> texCoordsPool = new Hashtable<Integer,FloatBuffer>();

	// BitmapFactory.Optionsを１つだけ作成して再利用
	private static final BitmapFactory.Options options = new BitmapFactory.Options();
	static {
		// 画面密度に応じた拡大・縮小処理を行わないようにする
		GraphicUtil.options.inScaled = false;
		// ARGB_8888で読み込む
		GraphicUtil.options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}


	/**
	 * Returns the pooled array for this length, creating it on first use; its contents are
	 * whatever the last user wrote, so callers overwrite every slot they pass to GL.
	 */
	public static float[] getVertices(int size) {
		if (verticesPool.containsKey(size)) {
			float[] vertices = verticesPool.get(size);
			return vertices;
		} else {
			float[] vertices = new float[size];
			verticesPool.put(size, vertices);
			return vertices;
		}
	}

	public static float[] getColors(int size) {
		if (colorsPool.containsKey(size)) {
			float[] colors = colorsPool.get(size);
			return colors;
		} else {
			float[] colors = new float[size];
			colorsPool.put(size, colors);
			return colors;
		}
	}

	public static float[] getCoords(int size) {
		if (coordsPool.containsKey(size)) {
			float[] coords = coordsPool.get(size);
			return coords;
		} else {
			float[] coords = new float[size];
			coordsPool.put(size, coords);
			return coords;
		}
	}

	public static final FloatBuffer makeVerticesBuffer(float[] vertices) {
		FloatBuffer data;
		// On reuse, clear resets position and limit, put copies the whole array, and flip sets the
		// limit to the copied length and the position to 0.
		if (squareVerticesPool.containsKey(vertices.length)) {
			data = squareVerticesPool.get(vertices.length);
			data.clear();
			data.put(vertices).flip();
			data.position(0);
		} else {
			data = makeFloatBuffer(vertices);
			squareVerticesPool.put(vertices.length, data);
		}
		return data;
	}

	public static final FloatBuffer makeColorsBuffer(float[] colors) {
		FloatBuffer data;
		if (squareColorsPool.containsKey(colors.length)) {
			data = squareColorsPool.get(colors.length);
			data.clear();
			data.put(colors).flip();
			data.position(0);
		} else {
			data = makeFloatBuffer(colors);
			squareColorsPool.put(colors.length, data);
		}
		return data;
	}

	public static final FloatBuffer makeTexCoordsBuffer(float[] coords) {
		FloatBuffer data;
		if (texCoordsPool.containsKey(coords.length)) {
			data = texCoordsPool.get(coords.length);
			data.clear();
			data.put(coords).flip();
			data.position(0);
		} else {
			data = makeFloatBuffer(coords);
			texCoordsPool.put(coords.length, data);
		}	
		return data;
	}


	public static final void drawLine(GL10 g10 ,float x1 ,float y1 ,float x2 ,float y2
			,float red ,float green ,float blue ,float alpha) {
		// Two vertices, x then y, drawn as one GL_LINES segment.
		float[] square = getVertices(4);
		square[0] = x1;
		square[1] = y1;
		square[2] = x2;
		square[3] = y2;

		// The colour array holds four RGBA entries although only two vertices are drawn, and every
		// entry gets the same colour.
		float[] squareColors = getColors(4 * 4);
		for (int i = 0; i < 16; ){
			squareColors[i++] = red;
			squareColors[i++] = green;
			squareColors[i++] = blue;
			squareColors[i++] = alpha;
		}

		FloatBuffer squareVertices = makeVerticesBuffer(square);
		FloatBuffer colorBuffer = makeColorsBuffer(squareColors);

		g10.glVertexPointer(2 ,GL10.GL_FLOAT ,0 ,squareVertices);
		g10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		g10.glColorPointer(4 ,GL10.GL_FLOAT ,0 ,colorBuffer);
		g10.glEnableClientState(GL10.GL_COLOR_ARRAY);

		// Texture coordinates are switched off because the line has none, while GL_TEXTURE_2D
		// stays as the caller left it.
		g10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		g10.glDrawArrays(GL10.GL_LINES , 0 , 2);
	}


	public static final void drawNumbers(GL10 g10 ,float x ,float y ,float width ,float height ,int texture ,int number, 
			int digit ,float red ,float green ,float blue ,float alpha){
		// x is the centre of the whole string and startX is the centre of the rightmost digit.
		// Example: x 0, width 10, digit 3 gives startX 0 + 15 - 5 = 10, and the digits then sit at
		// 10, 0.015 and -9.97.
		float startX = x + (float)(width * digit * 0.5f) - (float)(0.5f * width);

		g10.glPushMatrix();
		g10.glEnable(GL10.GL_BLEND);
		g10.glBlendFunc(GL10.GL_ONE ,GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Digit i counts from the right and is number / 10^i % 10, so 427 with digit 3 draws 7, 2,
		// 4 from right to left. A short number is padded with zeros and extra high digits are
		// dropped. Each step left is 0.015 shorter than width, which packs the digits slightly.
		for(int i = 0;i < digit;i++) {
			drawNumber(g10 ,startX - i * width + i * 0.015f , y ,width ,height ,texture ,number / (int)((Math.pow(10 ,i))) % 10 ,red ,green ,blue ,alpha);
		}

		g10.glDisable(GL10.GL_BLEND);
		g10.glPopMatrix();
	}

	public static final void drawNumber(GL10 g10 ,float x ,float y ,float width ,float height ,int texture ,int number
			,float red ,float green ,float blue ,float alpha){
		// The atlas is a 4×4 grid of quarter-size cells read in row order, so number 6 gives u 0.5
		// and v 0.25; number must be 0 to 15 to stay inside the grid.
		float u = (float)(0.25f * (number % 4));
		float v = (float)(0.25f * (number / 4));
		float w = 0.25f;
		float h = 0.25f;

		drawTexture(g10 ,x ,y ,width ,height ,texture ,u ,v, w ,h ,red ,green ,blue ,alpha);
	}

	public static final void drawTexture(GL10 g10 ,float x ,float y ,float width ,float height ,int texture
			,float u ,float v ,float w ,float h ,float red ,float green ,float blue ,float alpha) {
		// 頂点バッファ
		float[] vertices = getVertices(4 * 2);
		// Corners are offset by half the size around x, y in the order (-,-), (+,-), (-,+), (+,+),
		// which is what a triangle strip needs to form two triangles.
		vertices[0] = -0.5f * width + x;
		vertices[1] = -0.5f * height + y;
		vertices[2] = 0.5f * width + x;
		vertices[3] = -0.5f * height + y;
		vertices[4] = -0.5f * width + x;
		vertices[5] = 0.5f * height + y;
		vertices[6] = 0.5f * width + x;
		vertices[7] = 0.5f * height + y;

		float[] colors = getColors(4 * 4);
		for (int i = 0; i < 16; ){
			colors[i++] = red;
			colors[i++] = green;
			colors[i++] = blue;
			colors[i++] = alpha;
		}

		float[] texCoord = getCoords(4 * 2);
		// Rows are mapped the other way round: low-y corners get v + h and high-y corners get v,
		// so the texture row at v lands on the high-y edge.
		texCoord[0] = u;
		texCoord[1] = v + h;
		texCoord[2] = u + w;
		texCoord[3] = v + h;
		texCoord[4] = u;
		texCoord[5] = v;
		texCoord[6] = u + w;
		texCoord[7] = v;

		// 頂点バッファをFloatBufferに流し込む
		FloatBuffer squareVertices = makeVerticesBuffer(vertices);
		FloatBuffer colorBuffer = makeColorsBuffer(colors);
		FloatBuffer textureBuffer = makeTexCoordsBuffer(texCoord);

		// テクスチャをバインドする
		g10.glEnable(GL10.GL_TEXTURE_2D);
		g10.glBindTexture(GL10.GL_TEXTURE_2D, texture);

		// 頂点バッファを適用させる
		g10.glVertexPointer(2, GL10.GL_FLOAT, 0, squareVertices);
		g10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		g10.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		g10.glEnableClientState(GL10.GL_COLOR_ARRAY);

		g10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		g10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// 画像の描画
		g10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 6 - 2);

		// テクスチャを無効にする
		g10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// The strip draw above uses 6 - 2 = 4 vertices, which makes two triangles. Afterwards only
		// texturing is switched off, and the vertex and colour arrays stay enabled.
		g10.glDisable(GL10.GL_TEXTURE_2D);
	}

	public static final void drawTexture(GL10 g10 ,float x ,float y ,float width ,float height ,int texture 
			,float red ,float green ,float blue ,float alpha){
		// Uses the whole texture, with region origin 0,0 and width and height 1.
		drawTexture(g10 ,x ,y ,width ,height ,texture ,0 ,0 ,1 ,1 ,red ,green ,blue ,alpha);
	}


	public static void setBasicTexture(GL10 g10, float x, float y, float sizeX, float sizeY, float angle , int texture ,float u ,float v ,float w ,float h ,float red ,float green ,float blue ,float alpha) {
		// The unit quad is drawn at the origin, so the stacked transforms apply the scale first,
		// then rotation by angle degrees about the quad's centre, then the move to x, y. Push and
		// pop keep these transforms from leaking into later draws.
		g10.glPushMatrix();
		g10.glEnable(GL10.GL_BLEND);
		g10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		g10.glTranslatef(x, y, 0);
		g10.glRotatef(angle, 0.0f, 0.0f, 1.0f);
		g10.glScalef(sizeX, sizeY , 1.0f);
		drawTexture(g10, 0, 0, 1, 1, texture, u, v, w, h, red, green, blue, alpha);
		g10.glDisable(GL10.GL_BLEND);
		g10.glPopMatrix();
	}

	/**
	 * Uses the same transform as setBasicTexture, but the blend adds the alpha-weighted source
	 * onto the destination, brightening it instead of covering it.
	 */
	public static void setAlphaOneTexture(GL10 g10, float x, float y, float sizeX, float sizeY, float angle , int texture ,float u ,float v ,float w ,float h ,float red ,float green ,float blue ,float alpha) {
		g10.glPushMatrix();
		g10.glEnable(GL10.GL_BLEND);
		g10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		g10.glTranslatef(x, y, 0);
		g10.glRotatef(angle, 0.0f, 0.0f, 1.0f);
		g10.glScalef(sizeX, sizeY , 1.0f);
		drawTexture(g10, 0, 0, 1, 1, texture, u, v, w, h, red, green, blue, alpha);
		g10.glDisable(GL10.GL_BLEND);
		g10.glPopMatrix();
	}


	public static final int loadTexture(GL10 g10, Resources r ,int resourceId) {
		return loadTexture(g10, r ,resourceId, false, null);
	}

	public static final int loadTexture(GL10 g10, Resources r ,int resourceId, boolean hFlip) {
		return loadTexture(g10, r ,resourceId, hFlip, null);
	}

	/**
	 * Returns a new texture name, or 0 when the resource cannot be decoded. hFlip replaces
	 * matrix; otherwise a non-null matrix transforms the bitmap before upload.
	 */
	public static final int loadTexture(GL10 g10, Resources r ,int resourceId, boolean hFlip, Matrix matrix) {
		// テクスチャを格納する配列
		int[] texture = new int[1];

		// 画像データを読み込む
		Bitmap bitmap = BitmapFactory.decodeResource(r, resourceId, options);
		// A failed decode returns 0, the name GL reserves for no texture, without touching any GL
		// state.
		if (bitmap == null) {
			return 0;
		}

		// 左右反転時は渡された行列の代わりに反転用の行列を使う
		if (hFlip || matrix != null) {
			// createBitmap can hand back the source bitmap itself when the matrix changes nothing,
			// so the source is recycled only when a separate bitmap was produced. The true
			// argument turns on filtering for the transform.
			if (hFlip) {
				matrix = new Matrix();
				matrix.preScale(-1, 1);
			}
			Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			if (transformed != bitmap) {
				bitmap.recycle();
			}
			bitmap = transformed;
		}

		// テクスチャ名の生成
		g10.glGenTextures(1, texture, 0); // textureのインデックス0に１枚生成

		// テクスチャと画像の関連付け
		g10.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]); // 生成したテクスチャをバインドする
		// Uploads mip level 0 from the bitmap into the bound texture; GL keeps its own copy, so
		// the bitmap can be recycled afterwards.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		// テクスチャ座標系とユーザ座標系のマッピング
		g10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		// Linear filtering is used for both shrinking and enlarging; no mipmaps are uploaded, so
		// the min filter must not be a mipmap mode.
		g10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		g10.glBindTexture(GL10.GL_TEXTURE_2D, 0); // すべてのテクスチャを解除する

		// 画像データの開放
		bitmap.recycle();

		// テクスチャidの返却
		return texture[0];
	}

	public static final void drawRectangle(GL10 g10 ,float x ,float y ,float width ,float height
			,float red ,float green ,float blue ,float alpha){

		// Uses the same corner layout as drawTexture, drawn untextured as a four-vertex strip; the
		// texture-coordinate array state is left as it was.
		float[] square = getVertices(4 * 2);
		square[0] = -0.5f * width + x;
		square[1] = -0.5f * height + y;
		square[2] = 0.5f * width + x;
		square[3] = -0.5f * height + y;
		square[4] = -0.5f * width + x;
		square[5] = 0.5f * height + y;
		square[6] = 0.5f * width + x;
		square[7] = 0.5f * height + y;

		float[] squareColors = getColors(4 * 4);
		for (int i = 0; i < 16; ){
			squareColors[i++] = red;
			squareColors[i++] = green;
			squareColors[i++] = blue;
			squareColors[i++] = alpha;
		}

		FloatBuffer squareVertices = makeVerticesBuffer(square);
		FloatBuffer colorBuffer = makeColorsBuffer(squareColors);

		g10.glVertexPointer(2 ,GL10.GL_FLOAT ,0 ,squareVertices);
		g10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		g10.glColorPointer(4 ,GL10.GL_FLOAT ,0 ,colorBuffer);
		g10.glEnableClientState(GL10.GL_COLOR_ARRAY);

		g10.glDrawArrays(GL10.GL_TRIANGLE_STRIP , 0 , 6 - 2);
	}

	public static final FloatBuffer makeFloatBuffer(float[] array) {
		// Float.SIZE is 32 bits, so each float takes 4 bytes and an 8-element array gets a 32-byte
		// direct buffer. The buffer uses native byte order, which GL reads without conversion.
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * Float.SIZE / 8);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(array).flip();
		fb.position(0);
		return fb;
	}
	
}
