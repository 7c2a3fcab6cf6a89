/*
 * Keeps one reusable ASVLOFFSCREEN that is refilled from each camera Image or copied from another
 * ASVLOFFSCREEN, with a flag and timestamp for the consumer. The constructor type picks the path:
 * 2050 reads planes 0 and 2 into two buffers, any other type reads plane 0 alone and stamps format
 * 3074. setImage and copyImage set the flag and reset clears it, so a consumer polls isUpdated,
 * takes getImage, then calls reset.
 */
package com.samsung.android.scan3d.main.arscan.camera;

import android.media.Image;

import com.arcsoft.libarc3dcommon.parameters.ASVLOFFSCREEN;
import com.samsung.android.scan3d.main.arscan.util.ScanLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ScanningImage
{
	private final String TAG = getClass().getSimpleName();

	private ASVLOFFSCREEN mImage = null;

	private boolean isUpdated = false;

	private int mType = 0;
	private long mTimeStamp = 0;

	public ScanningImage( int type )
	{
		mImage = new ASVLOFFSCREEN();
		isUpdated = false;
		mType = type;

		mImage.m_PixelFormat = type;
	}

	public void setImage( final Image image )
	{
		if( mType != 2050 )
		{
			buildDepthBuffer( image );
		}
		else
		{
			buildNV21SingleBuffer( image );
		}
		// The flag is set even when the build step returned early on a null or incomplete image,
		// and the timestamp then keeps its previous value.
		isUpdated = true;
		if( image != null )
		{
			mTimeStamp = image.getTimestamp();
		}
	}

	public ASVLOFFSCREEN getImage()
	{
		return mImage;
	}

	public long getTimeStamp()
	{
		return (mTimeStamp );
	}

	public void reset()
	{
		isUpdated = false;
	}

	public boolean isUpdated()
	{
		return isUpdated;
	}

	private void buildNV21SingleBuffer( Image image )
	{
		if ( image == null || image.getPlanes() == null )
		{
			ScanLog.e( TAG,"image is null" );
			return;
		}

		int width = image.getWidth();
		int height = image.getHeight();

		Image.Plane[] planes = image.getPlanes();
		if ( planes.length < 3 )
		{
			ScanLog.e( TAG,"plane is not enough" );
			return;
		}

		// Both pitches use plane 0's row stride; plane 1 is never read.
		int rowStride = planes[ 0 ].getRowStride();
		ByteBuffer buffer0 = planes[ 0 ].getBuffer();
		ByteBuffer buffer2 = planes[ 2 ].getBuffer();

		if ( buffer0 == null || buffer2 == null )
		{
			return;
		}

		mImage.m_Width = width;
		mImage.m_Height = height;
		mImage.m_PixelFormat = 2050;
		mImage.m_Pitch0 = rowStride;
		mImage.m_Pitch1 = rowStride;

		// A heap buffer's backing array is shared as a whole, ignoring position and offset;
		// otherwise the remaining bytes are copied into a new array, advancing the buffer's
		// position.
		if ( buffer0.hasArray() )
		{
			mImage.m_Plane0 = buffer0.array();
		}
		else
		{
			mImage.m_Plane0 = new byte[ buffer0.remaining() ];
			buffer0.get( mImage.m_Plane0, 0, buffer0.remaining() );
		}
		if ( buffer2.hasArray() )
		{
			mImage.m_Plane1 = buffer2.array();

		}
		else
		{
			mImage.m_Plane1 = new byte[ buffer2.remaining() ];
			buffer2.get( mImage.m_Plane1, 0, buffer2.remaining() );
		}
	}

	private void buildDepthBuffer( Image image )
	{
		if ( image == null || image.getPlanes() == null )
		{
			ScanLog.e( TAG,"image is null" );
			return;
		}

		int width = image.getWidth();
		int height = image.getHeight();
		Image.Plane[] planes = image.getPlanes();
		if ( planes.length < 1 )
		{
			ScanLog.e( TAG,"plane is not enough" );
			return;
		}

		int rowStride = planes[ 0 ].getRowStride();
		ByteBuffer buffer = planes[ 0 ].getBuffer();
		if ( buffer == null )
		{
			return;
		}

		mImage.m_Width = width;
		mImage.m_Height = height;
		mImage.m_PixelFormat = 3074;
		mImage.m_Pitch0 = rowStride;

		if ( buffer.hasArray() )
		{
			mImage.m_Plane0 = buffer.array();
		}
		else
		{
			mImage.m_Plane0 = new byte[ buffer.remaining() ];
			buffer.get( mImage.m_Plane0, 0, buffer.remaining() );
		}
	}

	public void copyImage( ASVLOFFSCREEN image )
	{
		mImage.m_Width = image.m_Width;
		mImage.m_Height = image.m_Height;
		mImage.m_PixelFormat = image.m_PixelFormat;
		mImage.m_Pitch0 = image.m_Pitch0;
		mImage.m_Pitch1 = image.m_Pitch1;
		// Deep copies both planes, so the copy survives later reuse of the source; both source
		// planes must be non-null, since Arrays.copyOf dereferences them.
		mImage.m_Plane0 = Arrays.copyOf( image.m_Plane0, image.m_Plane0.length );
		mImage.m_Plane1 = Arrays.copyOf( image.m_Plane1, image.m_Plane1.length );
		isUpdated = true;
	}
}
