-- The clinic's request table and the user that clinicconfig.properties names
CREATE DATABASE IF NOT EXISTS mobileclinic;
CREATE TABLE IF NOT EXISTS mobileclinic.srrequesttable (
	id INT AUTO_INCREMENT PRIMARY KEY,
	requestid VARCHAR(16),
	appname VARCHAR(255),
	packagename VARCHAR(255),
	status VARCHAR(32)
);
CREATE USER IF NOT EXISTS 'clinic'@'localhost' IDENTIFIED BY 'clinic';
GRANT ALL PRIVILEGES ON mobileclinic.* TO 'clinic'@'localhost';
FLUSH PRIVILEGES;
