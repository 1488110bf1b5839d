<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="lib.xslt"/>
  <xsl:param name="title" select="'Defect report'"/>
</xsl:stylesheet>
