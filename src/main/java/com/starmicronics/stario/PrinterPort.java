package com.starmicronics.stario;

/**************************************************************************
* The PrinterPort interface provide method to send printing data over
* the PrinterPort.
*
**************************************************************************/
interface PrinterPort {
	/**
	 *
	 * Send printer command to the printer.
	 *
	 * @param writeBuffer [In] buffer for write data
	 *
	 * @param offset [In] write data offset
	 * 
	 * @param size [In] write data size
	 * 
	 * @exception StarIOPortException This exception is thrown when this method
	 * needs to notify about an error.
	 * 
	 */
	public void write(byte[] writeBuffer, int offset, int size)
			throws StarIOPortException;

	/**
	 * 
	 * Read data from printer port.
	 * 
	 * @param readBuffer [Out] buffer for read data
	 * 
	 * @param offset [In] read data offset
	 * 
	 * @param size [In] read data size
	 * 
	 * @return Actual size of readBuffer
	 * 
	 * @exception StarIOPortException This exception is thrown when this method
	 * needs to notify about an error.
	 *  
	 */
	public int read(byte[] readBuffer, int offset, int size)
			throws StarIOPortException;

	/**
	 * 
	 * Retrieves status by printer. 
	 * 
	 * @return printer status
	 *  
	 * @exception StarIOPortException This exception is thrown when this method
	 * needs to notify about an error.
	 * 
	 */
	public StarPrinterStatus readStatus() throws StarIOPortException;
}
