package com.obbebex.ite.reporting.api;

/**
 * The data of a project that its reports show: the project number and the department. It is kept
 * with the project; a value set here is stored at once.
 */
public interface ReportMetadata {

	/**
	 * Returns the project number.
	 * 
	 * @return the project number
	 */
	int getProjectNumber();

	/**
	 * Sets and stores the project number.
	 * 
	 * @param projectNumber the new project number
	 */
	void setProjectNumber(int projectNumber);

	/**
	 * Returns the department.
	 * 
	 * @return the department, an empty text if none is set
	 */
	String getDepartment();

	/**
	 * Sets and stores the department.
	 * 
	 * @param department the new department
	 */
	void setDepartment(String department);

}
