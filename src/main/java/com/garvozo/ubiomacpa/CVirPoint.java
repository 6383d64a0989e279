/*
 * Converts logical coordinates held as doubles to device coordinates held as longs and back, one
 * axis at a time, from an origin pair and an extent pair on each side. Setting either extent
 * recomputes the per-axis scale, so origins and extents may be set in any order before converting.
 */
package com.garvozo.ubiomacpa;

public class CVirPoint
{
	private double	m_rate_x=1.0;
	private double	m_rate_y=1.0;

	private double	m_logorg_x=0.0;
	private double	m_logorg_y=0.0;
	private long	m_devorg_x=0;
	private long	m_devorg_y=0;

	private long	m_devext_x=1;
	private long	m_devext_y=1;
	private double	m_logext_x=1.0;
	private double	m_logext_y=1.0;

	/**
	 * Device units per logical unit, computed in double because the long extent is divided by a
	 * double extent; for example, a device extent of 200 over a logical extent of 50 gives a rate
	 * of 4.
	 */
	private void calc_rate()
	{
		m_rate_x	= m_devext_x/m_logext_x;
		m_rate_y= m_devext_y/m_logext_y;
	}

	public void set_viewport_ext(long dev_ext_x,long dev_ext_y)
	{
		// A zero extent is ignored, so the previous extents and rate are kept.
		if(dev_ext_x==0||dev_ext_y==0) return;
		m_devext_x=dev_ext_x;
		m_devext_y=dev_ext_y;
		calc_rate();
	}

	public void set_window_ext(double log_ext_x,double log_ext_y)
	{
		// A zero logical extent is rejected because calc_rate divides by it.
		if(log_ext_x==0.0||log_ext_y==0.0) return;
		m_logext_x=log_ext_x;
		m_logext_y=log_ext_y;
		calc_rate();
	}

	public void set_viewport_org(long dev_org_x,long dev_org_y)
	{
		m_devorg_x	=dev_org_x;
		m_devorg_y	=dev_org_y;
	}

	public void set_window_org(double log_org_x,double log_org_y)
	{
		m_logorg_x=log_org_x;
		m_logorg_y=log_org_y;
	}

	public long get_dev_x(double log_x)
	{
		// For example, with logical origin 10, rate 4 and device origin 5, logical 12.5 maps to
		// (2.5*4)+5 = 15; the cast truncates toward zero before the device origin is added.
		return	(long)((log_x-m_logorg_x)*m_rate_x)+m_devorg_x;
	}

	public long get_dev_y(double log_y)
	{
		return	(long)((log_y-m_logorg_y)*m_rate_y)+m_devorg_y;
	}

	public double get_log_x(long dev_x)
	{
		// Inverse of get_dev_x; device 15 with the same settings gives 10/4+10 = 12.5, and
		// precision lost to truncation is not recovered.
		return	(double)(dev_x-m_devorg_x)/m_rate_x+m_logorg_x;
	}

	public double get_log_y(long dev_y)
	{
		return	(double)(dev_y-m_devorg_y)/m_rate_y+m_logorg_y;
	}
	public long get_devext_x() { return m_devext_x; }
	public long get_devext_y() { return m_devext_y; }
	public double get_logext_x() { return m_logext_x; }
	public double get_logext_y() { return m_logext_y; }
	public long get_devorg_x() { return m_devorg_x; }
	public long get_devorg_y() { return m_devorg_y; }
	public double get_logorg_x() { return m_logorg_x; }
	public double get_logorg_y() { return m_logorg_y; }
	public double get_rate_x() { return m_rate_x; }
	public double get_rate_y() { return m_rate_y; }
}
