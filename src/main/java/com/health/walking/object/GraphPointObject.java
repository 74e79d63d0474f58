/*
 * An immutable point in screen pixels, with x and y fixed by the constructor; toString prints both
 * for logging.
 */
package com.health.walking.object;

/**
 * 그래프 좌표 (화면 픽셀)
 */
public class GraphPointObject
{
	private float x;
	private float y;

	public GraphPointObject(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public String toString()
	{
		return "x = " + x + ", y = " + y;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}
}
