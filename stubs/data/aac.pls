[playlist]
NumberOfEntries=1
File1={BASE}/media/stream.aac
Title1=Station Radio
Length1=-1
Version=2
