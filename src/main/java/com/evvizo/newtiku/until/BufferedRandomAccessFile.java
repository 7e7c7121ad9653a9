package com.evvizo.newtiku.until;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ResourceBundle;

/**
 * Keeps one block of the file in _buffer and serves reads and writes inside that block from
 * memory. _pointer is the logical position and can differ from the superclass file pointer. A
 * dirty block is written back when a seek leaves it and on close.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {
	static ResourceBundle RESOURCES = ResourceBundle.getBundle("com.evvizo.newtiku.until.Res");

	// the internal buffer, its size in bytes and its size as a bit length (size = 1 << bitlen)
	protected byte[] _buffer;
	protected int _bufsize , _bufbitlen;

	protected long _bufend, // this is the position in the file of the _last_ byte of the buffer, NOT the one after it
	_bufstart, _lastindex; // this is the position in the file of the last byte of the file
	protected long _bufmask;

	protected long _fileLen,_pointer;

	protected boolean _writable, // set when the file was opened in a mode other than read-only
	_bufdirty; // set when the buffer holds bytes that have not been written to the file yet

	protected int _bufused; // this is the number of bytes in the buffer that have actually been filled;
	// (less or equal to the bufsize)

	// default buffer size and its bit length
	private final static int DEFAULT_BUFFER_SIZE = 1024, DEFAULT_BUF_BITS = 10;
	protected String path;

	public BufferedRandomAccessFile( String name ) throws IOException {
		this( name, RESOURCES.getString( "r" ), DEFAULT_BUF_BITS );
	}

	/**
	 * Opens a file for reading from in the default mode (using a buffer
	 * of approximately 1k).
	 *@throws FileNotFoundException if the name cannot be resolved to a valid file
	 *@throws IOException if there was a more generic failure
	 *@param f the File object to read from
	 *@see #BufferedRandomAccessFile(java.io.File, String, int)
	 *@see #BufferedRandomAccessFile(java.io.File, String)
	 *@see #BufferedRandomAccessFile(String, int)
	 *@see #BufferedRandomAccessFile(String, String)
	 *@see #BufferedRandomAccessFile(String, String, int)
	 */
	public BufferedRandomAccessFile(File f) throws IOException, FileNotFoundException {
		this(f.getPath(), RESOURCES.getString("r"), DEFAULT_BUF_BITS);
	}

	/**
	 * Opens a file for reading from in the default mode (using a buffer
	 * of (1<<bufbitlen) bytes)
	 *@see #BufferedRandomAccessFile(java.io.File, int)
	 *@see #BufferedRandomAccessFile(java.io.File)
	 *@see #BufferedRandomAccessFile(java.io.File, String, int)
	 *@see #BufferedRandomAccessFile(java.io.File, String)
	 *@see #BufferedRandomAccessFile(String, String)
	 *@see #BufferedRandomAccessFile(String, String, int)
	 *@throws FileNotFoundException if the name cannot be resolved to a valid file
	 *@throws IOException if there was a more generic failure
	 *@param name the name of the file to read from
	 *@param bufbitlen the size of the buffer given as the number of
	 *bits (not bytes) in the buffer size
	 */
	public BufferedRandomAccessFile(String name, int bufbitlen) throws
		IOException	{
		this(name, RESOURCES.getString("r"), bufbitlen);
	}

	/**
	 * Opens a file for reading from in the default mode (using a buffer
	 * of (1<<bufbitlen) bytes)
	 *@throws FileNotFoundException if the name cannot be resolved to a valid file
	 *@throws IOException if there was a more generic failure
	 *@param f the File object to read from
	 *@param bufbitlen the size of the buffer given as the number of
	 *bits (not bytes) in the buffer size
	 *@see #BufferedRandomAccessFile(java.io.File)
	 *@see #BufferedRandomAccessFile(java.io.File, String, int)
	 *@see #BufferedRandomAccessFile(java.io.File, String)
	 *@see #BufferedRandomAccessFile(String, String)
	 *@see #BufferedRandomAccessFile(String, String, int)
	 */
	public BufferedRandomAccessFile(File f, int bufbitlen) throws
		IOException, FileNotFoundException {
		this(f.getPath(), RESOURCES.getString("r"), bufbitlen);
	}

	/**
	 * Creates a random access file stream to read from, and optionally
	 * to write to, the file specified by the File argument. A new buffer of
	 * DEFAULT_BUFFER_SIZE length will be assigned. The file is opened in read-only
	 * mode if the <code>mode</code> parameter is specified as "r",
	 * and opened in read-write mode if the <code>mode</code>
	 * parameter is specified as "rw".
	 * <p>
	 *@throws FileNotFoundException if the name cannot be resolved to a valid file
	 *@throws IOException if there was a more generic failure
	 *@param f the File object to read from
	 *@param mode the access mode passed to RandomAccessFile
	 *@see #BufferedRandomAccessFile(java.io.File)
	 *@see #BufferedRandomAccessFile(java.io.File, String, int)
	 *@see #BufferedRandomAccessFile(String, int)
	 *@see #BufferedRandomAccessFile(String, String)
	 *@see #BufferedRandomAccessFile(String, String, int)
	 */
	public BufferedRandomAccessFile(File f, String mode) throws IOException,
		FileNotFoundException {
		this(f.getPath(), mode, DEFAULT_BUF_BITS);
	}

	/**
	 * Creates a random access file stream to read from, and optionally
	 * to write to, a file with the specified name. A new internal buffer
	 * of DEFAULT_BUFFER_SIZE length will be assigned. The file is opened
	 * in read-only mode if the <code>mode</code>
	 * parameter is specified as "r", and opened in read-write mode if
	 * the <code>mode</code> parameter is specified as "rw".
	 *@throws FileNotFoundException if the name cannot be resolved to a valid file
	 *@throws IOException if there was a more generic failure
	 *@see #BufferedRandomAccessFile(java.io.File)
	 *@see #BufferedRandomAccessFile(java.io.File, String, int)
	 *@see #BufferedRandomAccessFile(java.io.File, String)
	 *@see #BufferedRandomAccessFile(String, int)
	 *@see #BufferedRandomAccessFile(String, String, int)
	 */
	public BufferedRandomAccessFile(String name, String mode)
		throws IOException {
		this(name, mode, DEFAULT_BUF_BITS);
	}

	/**
	 * Creates a random access file stream to read from, and optionally
	 * to write to, the file specified by the File argument. A new buffer of
	 * (1<<bufbitlen) bytes will be assigned. The file is opened in read-only
	 * mode if the <code>mode</code> parameter is specified as "r",
	 * and opened in read-write mode if the <code>mode</code>
	 * parameter is specified as "rw".
	 * <p>
	 *@throws FileNotFoundException if the name cannot be resolved to a valid file
	 *@throws IOException if there was a more generic failure
	 *@param f the File object to read from
	 *@param mode the access mode passed to RandomAccessFile
	 *@param bufbitlen the size of the buffer given as the number of
	 *bits (not bytes) in the buffer size
	 *@see #BufferedRandomAccessFile(java.io.File)
	 *@see #BufferedRandomAccessFile(java.io.File, String)
	 *@see #BufferedRandomAccessFile(String, int)
	 *@see #BufferedRandomAccessFile(String, String)
	 *@see #BufferedRandomAccessFile(String, String, int)
	 */
	public BufferedRandomAccessFile(File f, String mode, int bufbitlen) throws
		IOException, FileNotFoundException {
		this(f.getPath(), mode, bufbitlen);
	}
	/**
	 * Creates a random access file stream to read from, and optionally
	 * to write to, a file with the specified name. A new internal buffer
	 * of (1<<bufbitlen) bytes will be assigned. The file is opened
	 * in read-only mode if the <code>mode</code> parameter is
	 * specified as "r", and opened in read-write mode if
	 * the <code>mode</code> parameter is specified as "rw".
	 *@throws FileNotFoundException if the name cannot be resolved to a valid file
	 *@throws IOException if there was a more generic failure
	 *@param name the name of the file to read from
	 *@param mode the mode, by default "r" or "rw"
	 *@param bufbitlen the size of the buffer given as the number of
	 *bits (not bytes) in the buffer size
	 *@see #BufferedRandomAccessFile(java.io.File)
	 *@see #BufferedRandomAccessFile(java.io.File, String, int)
	 *@see #BufferedRandomAccessFile(java.io.File, String)
	 *@see #BufferedRandomAccessFile(String, int)
	 *@see #BufferedRandomAccessFile(String, String)
	 */
	public BufferedRandomAccessFile(String name, String mode, int bufbitlen) throws IOException {
		super(name, mode);
		init(name, mode, bufbitlen);
	}
	private void init(String name, String mode, int bufbitlen) throws IOException {
		if ( mode.equals( RESOURCES.getString( "r" ) )) {
			_writable = false;
		} else {
			_writable = true;
		}
		path = name;
		_fileLen = super.length();
		// An empty file gives -1 here, so position 0 counts as one past the end.
		_lastindex = _fileLen - 1;
		_pointer = super.getFilePointer();
		// Negative shift counts are rejected before the buffer size is computed.
		if ( bufbitlen < 0 )
		        throw new IllegalArgumentException( RESOURCES.getString( "bufbitlen_size_must_0" ));
		_bufbitlen = bufbitlen;
		_bufsize = 1 << bufbitlen;
		_buffer = new byte[ _bufsize ];
		// Clears the offset bits so a position maps to the start of its block. With bufbitlen 10
		// the size is 1024 and the mask is ~1023, so position 3000 falls in block 2048..3071.
		_bufmask = ~( _bufsize - 1L );
		_bufdirty = false;
		_bufused = 0;
		// -1 for both ends puts every position of zero or more outside the block, so the first
		// access always seeks and fills.
		_bufstart = -1; // will always be out of bounds
		_bufend = -1;
	}
	/**
	 * Writes the internal buffer to the file if it has been dirtied.
	 */
	private void flushBuffer() throws IOException
	{
		if (_bufdirty)
		{
			// Writes exactly _bufused bytes at _bufstart. The seek is skipped when the underlying
			// pointer is already there.
			if ( super.getFilePointer() != _bufstart ) super.seek( _bufstart );
			super.write( _buffer, 0, _bufused );
			_bufdirty=false;
		}
	}

	/**
	 * Reads the block starting at _bufstart into the buffer and returns the
	 * number of bytes read.
	 */
	private synchronized int fillBuffer() throws IOException
	{
		super.seek( _bufstart );
		// After a refill the buffer mirrors the file. Callers must flush any dirty data before
		// this (seek does), or it is lost.
		_bufdirty = false;
		return super.read( _buffer );
	}

	// Methods for getting and putting a single byte.

	public byte readByteAt( long l ) throws IOException {
		// Outside the block, a dirty block is flushed and the block holding l is loaded. If l is
		// still not covered, it lies past the end of the file and the read fails.
		if ((l < _bufstart) || (l > _bufend)) {
			flushBuffer();
			seek(l);
			if ((l < _bufstart) || (l > _bufend)) throw new IOException();
		}
		_pointer = l;
		return _buffer[ (int)(l - _bufstart) ];
	}

	/**
	 * Puts a byte into the file at the current file pointer.
	 * @see #putByteAt(byte, long)
	 * @see #readByteAt
	 * @see #appendByte
	 */
	public boolean putByte( byte b ) throws IOException {
		return putByteAt( b, _pointer );
	}
	public boolean appendByte( byte b ) throws IOException {
		return putByteAt(b, _lastindex + 1);
	}

	/**
	 * Puts a byte into the file with a given index, relative to the beginning of the file.
	 */
	public boolean putByteAt( byte b, long l ) throws IOException {
		if (( l < _bufstart ) || (l > _bufend )) {
			seek( l );
			// A seek to an existing byte loads its aligned block. A seek to one past the end
			// starts the block at l itself, so the appended byte goes to index 0.
			if (( l >= 0 ) && ( l <= _lastindex )) _buffer[ (int)(l - _bufstart) ] = b;
			else if ((( l == 0 ) && ( _lastindex == 0 )) || ( l == _lastindex + 1 )) {
				_buffer[0] = b;
				_lastindex++;  // if we're appending a byte, it's necessary to increment this
				_bufused=1;
			} else throw new IndexOutOfBoundsException();
			_bufdirty = true;
		} else {
			_buffer[ (int)(l - _bufstart) ] = b;
			_bufdirty = true;
			// Writing at one past the last byte grows both the logical file end and the filled
			// part of the buffer.
			if ( l == _lastindex + 1 ) {
				_lastindex++;  // likewise
				_bufused++;
			}
		}
		_pointer = l;
		return true;
	}
	public void write( byte[] b, int off, int len ) throws IOException {
		long targetmax=_pointer+len-1;

		// This relies on _pointer lying inside the current block, which seek maintains.
		if ( targetmax <= _bufend ) {// if the write fits in the buffer, do it in the buffer ...
			System.arraycopy( b, off, _buffer, (int)(_pointer - _bufstart), len );
			_bufdirty=true;
			_bufused=(int)max(_bufused, targetmax-_bufstart+1);
		} else {// ... otherwise write straight to the file
			flushBuffer();
			super.seek( _pointer );
			super.write( b, off, len );
		}
		if ( targetmax > _lastindex ) _lastindex = targetmax;
		// Moves past the written bytes. With _pointer 2100 and len 50, targetmax is 2149 and the
		// next position is 2150.
		seek(targetmax+1);
	}

	public int read( byte[] b, int off, int len ) throws IOException {
		int read=0;
		long targetmax=_pointer+len-1;
		// Requests crossing the block or the end of file bypass the buffer and go straight to the
		// underlying file.
		if (( targetmax > _bufend ) || ( targetmax > _lastindex )) {// if the read goes past the buffer or the end of the file, read from the file:
			if ( targetmax > _lastindex ) len=(int)(length() - _pointer+1);
			flushBuffer();
			super.seek( _pointer );
			read=super.read( b, off, len );
			// The end is recomputed from the count actually read, so the pointer advances only by
			// that many bytes.
			targetmax=_pointer+read-1;
		} else {// the read was in the buffer, so do it
			System.arraycopy( _buffer, (int)(_pointer - _bufstart), b, off, len );
			read=len;
		}
		seek(targetmax+1);
		return read;
	}
	public void write( byte[] b ) throws IOException { write( b, 0, b.length ); }
	public int read( byte[] b ) throws IOException { return read( b, 0, b.length ); }

	/**
	 * Moves the file pointer to l. If l lies outside the buffer, the buffer is
	 * flushed and refilled with the block that contains l.
	 *@throws IOException Thrown if the seek fails.
	 */
	public synchronized void seek( long l ) throws IOException {
		if (( l < _bufstart ) || (l > _bufend )) {
			flushBuffer();
			// A position inside the file loads the aligned block that contains it.
			if (( l >= 0 ) && ( l <= _lastindex )) {
				_bufstart = _bufmask & l;
				_bufused = fillBuffer();
			} else if ((( l == 0 ) && ( _lastindex == 0 )) || ( l == _lastindex + 1 )) {
				_bufstart = l;
				_bufused=0;
			}
			// _bufend always covers a full buffer length, even when fewer bytes are filled.
			_bufend = _bufstart + _bufsize - 1;
		} // otherwise no filling required

		_pointer = l;
	}

	/**
	 * Appended bytes may still sit in the buffer, so the larger of the logical end and the length
	 * at open is returned.
	 */
	public long length() throws IOException { return max( _lastindex + 1, _fileLen ); }

	public void setLength( long l ) throws IOException {
		_lastindex = l - 1;
		_fileLen = l;
		super.setLength( l );
	}

	/**
	 * Returns the logical position, not the superclass pointer.
	 */
	public long getFilePointer() throws IOException { return _pointer; }

	private long max( long in0, long in1 ) { return in0 <= in1 ? in1 : in0; }

	public void close() throws IOException {
		// Must flush first, or dirty buffered bytes never reach the file.
		flushBuffer();
		super.close();
	}

	/**
	 * Copies one file twice, once with this class and once with buffered streams, and prints each
	 * time taken.
	 */
	public static void runBenchmark(String[] args) throws IOException {
		BufferedRandomAccessFile brf=new BufferedRandomAccessFile("C:\\WINNT\\Fonts\\STKAITI.TTF");
		BufferedRandomAccessFile brn=new BufferedRandomAccessFile(".\\STKAITI.001","rw",10);
		byte[] rb=new byte[1024];
		long inittime=System.currentTimeMillis();
		int sz=10;
		long flen=brf._fileLen;
		int ln;
		while ((ln=brf.read(rb))!=-1) brn.write(rb,0,ln);
		brn.close(); brf.close();
		// The size is cast to int and then shifted by 10 to get KB, so 2,097,152 bytes prints
		// 2048.
		System.out.println("BufferedRandomAccessFile Copy & Write File: "+brf.path+"    FileSize: "+Integer.toString((int)flen>>sz) +" (KB)    Spend: "+(System.currentTimeMillis()-inittime)/1000.0+"(s)");


		File f1 = new File( "C:\\WINNT\\Fonts\\STKAITI.TTF" );
		FileInputStream fint = new FileInputStream( f1 );
		BufferedInputStream bis = new BufferedInputStream( fint, 1024 );
		DataInputStream bri = new DataInputStream( bis );
		File f2 = new File( ".\\STKAITI.002" );
		FileOutputStream foutt = new FileOutputStream( f2 );
		BufferedOutputStream bou = new BufferedOutputStream( foutt, 1024 );
		DataOutputStream bro = new DataOutputStream( bou );

		inittime=System.currentTimeMillis();
		for(int i=0;i<flen;i+=1)
		{
			byte bt=bri.readByte();
			bro.write(bt);
		}
		bro.close();
		bri.close();
		System.out.println("DataBufferedios Copy & Write File: "+brf.path+"    FileSize: "+Integer.toString((int)flen>>sz) +" (KB)    Spend: "+(System.currentTimeMillis()-inittime)/1000.0+"(s)");


	}


}
